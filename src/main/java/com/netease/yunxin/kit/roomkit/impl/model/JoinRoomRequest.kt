/*
 * Join-room request with private fields: only password has a default, so properties, streams and
 * ext must be passed, even as null.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class JoinRoomRequest(
  private val userName: String,
  private val userIcon: String?,
  private val role: String,
  private val password: String? = null,
  private val properties: Map<String, Any>?,
  private val streams: Map<String, Any>?,
  private val ext: String?
)
