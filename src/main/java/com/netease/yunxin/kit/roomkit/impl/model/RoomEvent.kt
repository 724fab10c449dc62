package com.netease.yunxin.kit.roomkit.impl.model

/**
 * A room event as the room service sends it. "cmd" names the kind of event (see
 * [RoomEventDeserializer]); roomUuid is the room it belongs to and may be absent for events that
 * are not bound to a room.
 */
interface RoomEvent {
  val appKey: String?
  val roomUuid: String?
  val cmd: Int
}
