package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Payload of the events that move members in or out of the room, the RTC channel or the chatroom:
 * the members concerned and, when someone else made the change, that operator.
 */
internal data class MemberListDetail(
  val members: List<MemberInfo>,
  @SerializedName("operatorMember") val operator: MemberInfo?
)
