package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Sequenced event: member streams are set (cmd 40); only the streams present in detail.streams changed. Gson fills detail from the event's JSON "data" object.
 */
internal data class MemberStreamUpdateEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,
  @SerializedName("data") val detail: MemberStreamDetail
) : SequenceRoomEvent
