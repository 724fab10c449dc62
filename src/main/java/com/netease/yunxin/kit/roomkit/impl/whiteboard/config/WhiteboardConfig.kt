package com.netease.yunxin.kit.roomkit.impl.whiteboard.config

import com.netease.yunxin.kit.roomkit.impl.whiteboard.model.NEWbAuth

/**
 * Everything a whiteboard page needs to enter its channel: the whiteboard app key, the member's
 * RTC uid, its checksum auth, the account and token, the channel name, the page address (null for
 * none) and the private server addresses (null for the public service).
 */
data class WhiteboardConfig(
  val wbKey: String,
  val uid: Long,
  val auth: NEWbAuth,
  val appKey: String,
  val accountToken: String,
  val channelName: String,
  val webServer: String?,
  val privateConf: NEWbPrivateConf?
)
