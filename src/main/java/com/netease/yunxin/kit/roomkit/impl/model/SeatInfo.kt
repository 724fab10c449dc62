package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.service.NESeatInfo
import com.netease.yunxin.kit.roomkit.api.service.NESeatItem

/**
 * The room's seats: the creator, the seat managers and every seat.
 */
internal data class SeatInfo(
  val creator: String?,
  val managers: List<String>?,
  val seatItems: List<SeatItem>?
) {
  /**
   * Public form; an absent creator or list becomes empty, and a seat without onSeatType gets -1.
   */
  fun toNESeatInfo(): NESeatInfo {
    return NESeatInfo(
      creator.orEmpty(),
      managers.orEmpty(),
      seatItems.orEmpty().map {
        NESeatItem(
          it.seatIndex,
          it.status,
          it.userUuid,
          it.userName,
          it.icon,
          it.onSeatType ?: -1,
          it.updated,
          it.ext
        )
      }
    )
  }
}
