package com.netease.yunxin.kit.roomkit.impl.model

/**
 * One seat as the room service reports it: index, status, the user on it (if any, with name and
 * icon), how the user got on it, the time of its last change and its extension data.
 */
internal data class SeatItem(
  val seatIndex: Int,
  val status: Int,
  val userUuid: String?,
  val userName: String?,
  val icon: String?,
  val onSeatType: Int?,
  val updated: Long,
  val ext: String?
)
