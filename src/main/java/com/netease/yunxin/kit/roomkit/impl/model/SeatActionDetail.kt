package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Payload of a seat action: the seat user the action is about, the user who acted, and whether it
 * was approved or accepted automatically.
 */
internal data class SeatActionDetail(
  val seatUser: SeatUser,
  val operatorUser: SeatUser,
  val autoAgree: Boolean?
)
