/*
 * Chatroom message whose custom payload is kept as a raw attachment string, together with sender
 * nick, avatar, time and extension map.
 */
package com.netease.yunxin.kit.roomkit.impl.im

class IMChatroomCustomMessage(
  override val uuid: String,
  val attachStr: String,
  override val fromNick: String?,
  override val fromAvatar: String?,
  override val time: Long,
  override val senderExtension: Map<String, Any>?
) :
  IMChatroomMessage
