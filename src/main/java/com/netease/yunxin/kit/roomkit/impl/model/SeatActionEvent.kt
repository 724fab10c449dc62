package com.netease.yunxin.kit.roomkit.impl.model

/**
 * A seat action (request, invitation, approval, kick, leave ...; cmd 110, 112 to 119, 122),
 * outside the room sequence.
 */
internal data class SeatActionEvent(
  override val appKey: String?,
  override val roomUuid: String?,
  override val cmd: Int,
  val data: SeatActionDetail
) : RoomEvent
