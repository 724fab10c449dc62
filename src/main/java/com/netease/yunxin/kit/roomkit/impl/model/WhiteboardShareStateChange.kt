package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The member started or stopped sharing the whiteboard; operator is who did it, when known.
 */
internal class WhiteboardShareStateChange(
  override val source: RoomMemberImpl,
  override val oldValue: Boolean,
  override val newValue: Boolean,
  val operator: String?
) : MemberPropertyChangeEvent() {
  val isSharing: Boolean
    get() = newValue
}
