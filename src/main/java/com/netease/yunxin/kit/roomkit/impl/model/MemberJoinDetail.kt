/*
 * Lists joined members and the operator, read from JSON "operatorMember".
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal data class MemberJoinDetail(
  val members: List<RoomMember>,
  @SerializedName("operatorMember") val operator: MemberInfo
)
