/*
 * Custom session message snapshot that also carries the session's unread count. The attachment
 * defaults to an empty string when the caller omits it.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum

class IMCustomSessionChange(
  override val sessionId: String,
  override val sessionType: NERoomSessionTypeEnum,
  override val time: Long,
  override val messageId: String,
  override val fromAccount: String?,
  override val fromNick: String?,
  val unreadCount: Int,
  override val attachment: String = ""
) : IMCustomSessionMessage
