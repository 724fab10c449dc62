package com.netease.yunxin.kit.roomkit.impl.model

/**
 * An event outside the room's sequence (wire "type" "RM") whose cmd this client does not know.
 */
data class NonSequenceRoomEvent(
  override val appKey: String?,
  override val roomUuid: String?,
  override val cmd: Int
) : RoomEvent
