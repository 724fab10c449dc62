/*
 * Holds a sequenced renewal event that Gson reads from JSON, where the JSON "data" object maps to
 * renewData and timestamp may be missing.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

data class RoomRemainingSecondsRenewEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,
  val timestamp: Long?,
  @SerializedName("data") val renewData: RenewData,
) : SequenceRoomEvent
