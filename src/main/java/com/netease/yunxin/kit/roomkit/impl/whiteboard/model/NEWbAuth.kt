package com.netease.yunxin.kit.roomkit.impl.whiteboard.model

/**
 * Checksum authentication a whiteboard channel is entered with, as the room service issued it
 * for the member (checksum over the nonce and the current time).
 */
data class NEWbAuth(
  val checksum: String,
  val curTime: String,
  val nonce: String?
)
