package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Credentials the room service issues a member for a whiteboard (or annotation) channel: the key,
 * and the checksum over the nonce and the current time.
 */
data class WhiteBoardAuth(
  val wbKey: String?,
  val checksum: String?,
  val curTime: Long?,
  val nonce: String?
)
