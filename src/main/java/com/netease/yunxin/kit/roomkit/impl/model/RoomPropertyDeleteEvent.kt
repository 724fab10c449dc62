package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Sequenced event: room properties are deleted (cmd 11); detail.properties names the deleted keys. Gson fills detail from the event's JSON "data" object.
 */
internal data class RoomPropertyDeleteEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,
  @SerializedName("data") val detail: RoomPropertyUpdateDetail
) : SequenceRoomEvent
