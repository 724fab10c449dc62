package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Room property "chatRoom": the id of the room's chatroom.
 */
internal data class ChatroomProperty(
  val chatroomId: String?
)
