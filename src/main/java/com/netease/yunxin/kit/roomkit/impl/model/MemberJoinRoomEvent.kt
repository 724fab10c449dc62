package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Sequenced event: member joins the room (cmd 30); the members come with their full state. Gson fills detail from the event's JSON "data" object.
 */
internal data class MemberJoinRoomEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,
  @SerializedName("data") val detail: MemberJoinDetail
) : SequenceRoomEvent
