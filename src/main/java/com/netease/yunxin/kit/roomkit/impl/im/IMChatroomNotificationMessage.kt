/*
 * Internal chatroom notification record carrying its NIM notification type and the sending
 * account. It also holds the target accounts and nicknames as optional lists, the usual sender
 * metadata, and a recalledMessageId that may be null.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.msg.constant.NotificationType

internal class IMChatroomNotificationMessage(
  override val uuid: String,
  val notificationType: NotificationType,
  val fromAccount: String?,
  override val fromNick: String?,
  override val fromAvatar: String?,
  val toAccounts: List<String>?,
  val toNicks: List<String>?,
  override val time: Long,
  override val senderExtension: Map<String, Any>?,
  val recalledMessageId: String?
) : IMChatroomMessage
