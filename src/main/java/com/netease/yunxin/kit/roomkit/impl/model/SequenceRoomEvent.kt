package com.netease.yunxin.kit.roomkit.impl.model

/**
 * A room event numbered in the room's event sequence (wire "type" "R"). Each change of the room
 * state gets the next number, so a gap tells that events were missed and a snapshot is due.
 */
interface SequenceRoomEvent : RoomEvent {
  override val roomUuid: String
  val sequence: Int
  val snapshot: String?
}
