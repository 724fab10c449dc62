package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Sequenced event: a member gets another role (cmd 70); detail.member holds the new role. Gson fills detail from the event's JSON "data" object.
 */
internal data class MemberRoleChangeEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,
  @SerializedName("data") val detail: MemberRoleChangeDetail
) : SequenceRoomEvent
