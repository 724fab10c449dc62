package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The seat list changed (cmd 120), outside the room sequence; timestamp orders these events, an
 * older list never replaces a newer one.
 */
internal data class SeatItemChangeEvent(
  override val appKey: String?,
  override val roomUuid: String?,
  override val cmd: Int,
  val timestamp: Long,
  val data: SeatItemChangeDetail
) : RoomEvent
