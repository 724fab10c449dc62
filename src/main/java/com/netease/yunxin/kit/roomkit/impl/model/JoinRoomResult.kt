package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Result of joining a room: the joining member (with its RTC credentials) and the room.
 */
internal data class JoinRoomResult(
  val member: LocalMember,
  val room: RoomDetail
)
