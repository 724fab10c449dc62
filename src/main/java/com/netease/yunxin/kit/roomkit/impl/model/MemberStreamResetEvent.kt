package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Sequenced event: member streams are replaced (cmd 42); detail.streams is the whole new set. Gson fills detail from the event's JSON "data" object.
 */
internal data class MemberStreamResetEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,
  @SerializedName("data") val detail: MemberStreamDetail
) : SequenceRoomEvent
