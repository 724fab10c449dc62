/*
 * String keys for room and member properties, with two fixed sets marking the keys reserved for
 * internal use.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal object PropertyKeys {
  const val WHITEBOARD = "whiteboard"
  const val ANNOTATION = "annotation"
  const val ANNOTATION_STATE = "annotationState"
  const val MUTE = "mute"
  const val SIP = "sip"
  const val WHITEBOARD_SHARING_UUID = "wbSharingUuid"
  const val SEAT = "roomSeat"
  const val SEAT_COUNT = "seatCount"
  const val SEAT_APPLY_MODE = "applyMode"
  const val SEAT_INVITE_MODE = "inviteMode"
  const val CHATROOM = "chatRoom"
  const val LIVE = "live"
  const val RTC = "rtc"
  const val RECORD = "record"
  const val LOCK = "lock"
  const val ROOM_PROFILE = "roomProfile"
  const val WAITING_ROOM = "waitingRoom"
  const val BLACKLIST = "blacklist"

  const val AUDIO_DISCONNECTED = "audioDisconnected"

  /**
   * Holds seven keys: LOCK, WHITEBOARD_SHARING_UUID, SIP, SEAT, ROOM_PROFILE, WAITING_ROOM and
   * BLACKLIST. MUTE, RECORD and the other keys are not in it.
   */
  val internalUseRoomPropertyKeys: Set<String>
  /**
   * Holds only AUDIO_DISCONNECTED.
   */
  val internalUseMemberPropertyKeys: Set<String>

  /**
   * Both sets are built once and cannot be changed; lookups are exact, case-sensitive string
   * matches.
   */
  init {
    internalUseRoomPropertyKeys =
      setOf(LOCK, WHITEBOARD_SHARING_UUID, SIP, SEAT, ROOM_PROFILE, WAITING_ROOM, BLACKLIST)
    internalUseMemberPropertyKeys = setOf(AUDIO_DISCONNECTED)
  }
}
