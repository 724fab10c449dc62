package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Sequenced event: member properties are deleted (cmd 21); detail.properties names the deleted keys. Gson fills detail from the event's JSON "data" object.
 */
internal data class MemberPropertyDeleteEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,
  @SerializedName("data") val detail: MemberPropertyDetail
) : SequenceRoomEvent
