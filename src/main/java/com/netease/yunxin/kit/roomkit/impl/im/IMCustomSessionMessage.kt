package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum

/**
 * A custom message of an IM session (or the change of a session it caused); attachment is the
 * custom data.
 */
interface IMCustomSessionMessage {
  val sessionId: String
  val sessionType: NERoomSessionTypeEnum
  val time: Long
  val messageId: String
  val fromAccount: String?
  val fromNick: String?
  val attachment: String
}
