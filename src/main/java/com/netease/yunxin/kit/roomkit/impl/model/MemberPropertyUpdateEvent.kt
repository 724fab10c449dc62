package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Sequenced event: member properties are set (cmd 20); only the keys in detail.properties changed. Gson fills detail from the event's JSON "data" object.
 */
internal data class MemberPropertyUpdateEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,
  @SerializedName("data") val detail: MemberPropertyDetail
) : SequenceRoomEvent
