package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum

/**
 * A custom message received in a session: the session, the message id, its content and the time
 * it was sent.
 */
internal data class SessionCustomMessageEvent(
  val sessionId: String,
  val sessionType: NERoomSessionTypeEnum,
  val messageId: String?,
  val data: String?,
  val time: Long
) : SessionEvent
