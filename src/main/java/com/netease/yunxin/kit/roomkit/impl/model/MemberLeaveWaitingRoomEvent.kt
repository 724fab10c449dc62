/*
 * Waiting-room leave event without sequence or snapshot; Gson reads detail from the "data" key.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

class MemberLeaveWaitingRoomEvent(
  override val appKey: String?,
  override val roomUuid: String?,
  override val cmd: Int,
  @SerializedName("data") val detail: MemberLeaveWaitingRoomDetail
) : RoomEvent
