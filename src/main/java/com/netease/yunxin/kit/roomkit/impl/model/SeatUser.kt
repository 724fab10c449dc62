package com.netease.yunxin.kit.roomkit.impl.model

/**
 * A user in a seat action: uuid is the room's uuid, with the seat index, the user (name and icon)
 * and the extension data of the action.
 */
internal data class SeatUser(
  val uuid: String?,
  val seatIndex: Int,
  val userUuid: String,
  val userName: String?,
  val icon: String?,
  val ext: String?
)
