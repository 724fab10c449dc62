package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Opens (action 1) or closes (action -1) the listed seats.
 */
internal data class ChangeSeatStateRequest(
  val seatIndices: List<Int>?,
  val action: Int
)
