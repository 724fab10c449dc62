package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Sequenced event: members join the RTC channel (cmd 32). Gson fills detail from the event's JSON "data" object.
 */
internal data class MemberJoinRtcChannelEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,
  @SerializedName("data") val detail: MemberListDetail
) : SequenceRoomEvent
