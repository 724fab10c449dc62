/*
 * Request with private userName, role and ext, each of which defaults to null.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class ChangeMemberInfoRequest(
  private val userName: String? = null,
  private val role: String? = null,
  private val ext: String? = null
)
