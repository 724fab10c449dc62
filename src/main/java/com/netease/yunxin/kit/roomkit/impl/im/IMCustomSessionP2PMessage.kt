/*
 * Custom message in a one-to-one session, which IMEventsRepositoryImpl filters for and turns into
 * SessionCustomMessageEvent. fromNick comes before fromAccount here, unlike IMCustomSessionChange,
 * so positional calls must follow this order.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum

class IMCustomSessionP2PMessage(
  override val sessionId: String,
  override val sessionType: NERoomSessionTypeEnum,
  override val time: Long,
  override val messageId: String,
  override val fromNick: String?,
  override val fromAccount: String?,
  override val attachment: String = ""
) : IMCustomSessionMessage
