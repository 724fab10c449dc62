/*
 * Holds a room's property sections under the names the rest of the code reads, taken from
 * constructor parameters that are partly named differently (chat, whiteBoard, attrs, muted,
 * sipCid, seat). Every parameter defaults to null or an empty map, so a caller passes only the
 * sections it has and the rest stay absent.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.impl.live.RoomLiveInfo

/**
 * A room's properties as RoomPropertiesDeserializer splits them: the known sections, each absent
 * when the JSON lacks it, and the custom properties (extraProperties).
 */
internal class RoomProperties(
  chat: ChatroomProperty? = null,
  waitingRoom: WaitingRoomProperty? = null,
  whiteBoard: WhiteboardProperty? = null,
  annotation: AnnotationProperty? = null,
  live: RoomLiveInfo? = null,
  rtc: RtcProperty? = null,
  record: RecordProperty? = null,
  whiteboardSharingUuid: WhiteboardSharingUuidProperty? = null,
  attrs: Map<String, NERoomPropertyValue> = emptyMap(),
  muted: MuteProperty? = null,
  sipCid: SipCidProperty? = null,
  seat: RoomSeatProperty? = null,
  roomProfile: RoomProfileProperty? = null,
) {
  val chatroom: ChatroomProperty? = chat
  val waitingRoom: WaitingRoomProperty? = waitingRoom
  val whiteboard: WhiteboardProperty? = whiteBoard
  val annotation: AnnotationProperty? = annotation
  val live: RoomLiveInfo? = live
  val rtc: RtcProperty? = rtc
  val record: RecordProperty? = record
  val whiteboardSharingUuid: WhiteboardSharingUuidProperty? = whiteboardSharingUuid
  /**
   * Custom properties, never null: when attrs is not passed it is emptyMap(), so readers can
   * iterate without a null check.
   */
  val extraProperties: Map<String, NERoomPropertyValue> = attrs
  val mute: MuteProperty? = muted
  val sip: SipCidProperty? = sipCid
  val roomSeat: RoomSeatProperty? = seat
  val roomProfile: RoomProfileProperty? = roomProfile
}
