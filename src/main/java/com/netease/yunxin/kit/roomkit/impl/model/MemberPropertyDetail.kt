package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Payload of a member property update or delete: the member, the properties concerned (read by
 * MemberPropertiesDeserializer: "states", "mute" and custom {"value", "time"} entries) and the
 * operator, if any.
 */
internal data class MemberPropertyDetail(
  val member: MemberInfo,
  val properties: MemberProperties,
  @SerializedName("operatorMember") val operator: MemberInfo?
)
