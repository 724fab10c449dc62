/*
 * Holds a sequenced room event decoded from JSON whose "data" field fills detail; operatorUuid
 * reads the operator's user ID from it.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal data class RoomExtUpdateEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,
  @SerializedName("data") val detail: RoomExtUpdateDetail
) : SequenceRoomEvent {

  val operatorUuid
    get() = detail.operator.userUuid
}
