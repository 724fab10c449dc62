package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The member's video went on or off; operator is who switched it, when known.
 */
internal class VideoStateChange(
  override val source: RoomMemberImpl,
  override val oldValue: Boolean,
  override val newValue: Boolean,
  val operator: String?
) : MemberPropertyChangeEvent() {
  /** True when the video is now off. */
  val isMute: Boolean
    get() = !newValue
}
