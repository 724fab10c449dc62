/*
 * Holds a room-property update event that Gson reads from JSON, with the JSON "data" object mapped
 * into detail.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal data class RoomPropertyUpdateEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,
  @SerializedName("data") val detail: RoomPropertyUpdateDetail,
) : SequenceRoomEvent {
  /**
   * Gives null when the detail has no operator.
   */
  fun getOperatorUuid(): String? = detail.operator?.userUuid
}
