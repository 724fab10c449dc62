/*
 * Reason a room closed; Gson fills operator from the operatorMember key.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal data class RoomClosedDetail(
  val reason: String,
  @SerializedName("operatorMember") val operator: MemberInfo?
)
