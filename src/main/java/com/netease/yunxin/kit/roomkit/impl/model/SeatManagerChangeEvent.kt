package com.netease.yunxin.kit.roomkit.impl.model

/**
 * A seat manager was added or removed (cmd 121), outside the room sequence.
 */
internal data class SeatManagerChangeEvent(
  override val appKey: String?,
  override val roomUuid: String?,
  override val cmd: Int,
  val data: SeatManagerChangeDetail
) : RoomEvent {
  /** True when the user was made a manager, false when that was taken away. */
  val isAdd: Boolean
    get() = data.action == 1
}
