package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Room property "roomSeat": whether the room has seats, how many, and the approval modes of seat
 * requests (applyMode) and invitations (inviteMode).
 */
internal data class RoomSeatProperty(
  val init: Boolean?,
  val seatCount: Int?,
  val applyMode: Int?,
  val inviteMode: Int?
)
