package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Only action is required; seat, target user and lock flag default to null.
 */
internal data class ExecuteHostSeatActionRequest(
  val action: Int,
  val seatIndex: Int? = null,
  val toUserUuid: String? = null,
  val lockIndex: Boolean? = null,
)
