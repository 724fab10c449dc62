package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.service.NESeatRequestItem

/**
 * A pending request to take a seat: the seat asked for, the user asking (name and icon) and the
 * request's extension data.
 */
internal data class SeatRequestItem(
  val seatIndex: Int,
  val userUuid: String,
  val userName: String?,
  val icon: String?,
  val ext: String?
) {
  fun toNESeatRequestItem(): NESeatRequestItem =
    NESeatRequestItem(seatIndex, userUuid, userName, icon, ext)
}
