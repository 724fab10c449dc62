/*
 * Chatroom plain-text message holding a non-null text body with the sender's nick, avatar,
 * timestamp and extension map.
 */
package com.netease.yunxin.kit.roomkit.impl.im

class IMChatroomTextMessage(
  override val uuid: String,
  val text: String,
  override val fromNick: String?,
  override val fromAvatar: String?,
  override val time: Long,
  override val senderExtension: Map<String, Any>?
) : IMChatroomMessage
