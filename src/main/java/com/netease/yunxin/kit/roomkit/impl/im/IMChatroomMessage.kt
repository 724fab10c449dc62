package com.netease.yunxin.kit.roomkit.impl.im

/**
 * A chatroom message received from IM, before the room turns it into a NERoomChatMessage.
 * senderExtension is the extension the sender attached (sender and receiver accounts).
 */
interface IMChatroomMessage {
  val uuid: String
  val fromNick: String?
  val fromAvatar: String?
  val time: Long
  val senderExtension: Map<String, Any>?
}
