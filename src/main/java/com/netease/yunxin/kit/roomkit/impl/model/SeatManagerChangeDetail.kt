package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Payload of a seat manager change: the room's uuid, the user, and action 1 (made manager) or -1
 * (no longer manager), as in AppointSeatManagerRequest.
 */
internal data class SeatManagerChangeDetail(
  val uuid: String?,
  val userUuid: String,
  val action: Int
)
