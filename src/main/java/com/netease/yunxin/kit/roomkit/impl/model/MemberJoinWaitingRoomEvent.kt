/*
 * Waiting-room join event that, unlike sequenced events, has no sequence or snapshot; detail comes
 * from "data".
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

class MemberJoinWaitingRoomEvent(
  override val appKey: String?,
  override val roomUuid: String?,
  override val cmd: Int,
  @SerializedName("data") val detail: MemberJoinWaitingRoomDetail
) : RoomEvent
