/*
 * Request for a user's own seat action; unlike the host request, lockIndex is non-null and
 * defaults to false.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class ExecuteUserSeatActionRequest(
  val action: Int,
  val seatIndex: Int? = null,
  val lockIndex: Boolean = false,
  val ext: String? = null,
)
