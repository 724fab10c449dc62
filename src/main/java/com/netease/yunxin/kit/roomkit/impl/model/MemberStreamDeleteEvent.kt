package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Sequenced event: member streams are removed (cmd 41); the streams present in detail.streams are gone. Gson fills detail from the event's JSON "data" object.
 */
internal data class MemberStreamDeleteEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,
  @SerializedName("data") val detail: MemberStreamDetail
) : SequenceRoomEvent
