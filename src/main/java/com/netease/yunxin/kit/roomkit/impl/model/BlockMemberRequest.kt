/*
 * Request body naming a user to block, with an optional notifyExt.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class BlockMemberRequest(
  val notifyExt: String?,
  val userUuid: String?
)
