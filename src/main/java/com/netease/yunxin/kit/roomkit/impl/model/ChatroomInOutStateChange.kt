package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The member joined or left the chatroom.
 */
internal class ChatroomInOutStateChange(
  override val source: RoomMemberImpl,
  override val oldValue: Boolean,
  override val newValue: Boolean
) : MemberPropertyChangeEvent() {
  val isJoined: Boolean
    get() = newValue
}
