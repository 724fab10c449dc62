package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Payload of a seat list change: the room's uuid and the whole seat list.
 */
internal data class SeatItemChangeDetail(
  val uuid: String?,
  val seatList: List<SeatItem>
)
