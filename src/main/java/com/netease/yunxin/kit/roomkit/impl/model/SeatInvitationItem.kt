package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.service.NESeatInvitationItem

/**
 * A pending invitation to a seat: the seat offered and the invited user with name and icon.
 */
internal data class SeatInvitationItem(
  val seatIndex: Int,
  val userUuid: String,
  val userName: String?,
  val icon: String?
) {
  fun toNESeatInvitationItem(): NESeatInvitationItem =
    NESeatInvitationItem(seatIndex, userUuid, userName, icon)
}
