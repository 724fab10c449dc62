package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Payload of a member stream event: the member, the streams concerned ("audio", "video",
 * "subVideo") and the operator, if any.
 */
internal data class MemberStreamDetail(
  val member: MemberInfo,
  val streams: StreamsInfo,
  @SerializedName("operatorMember") val operator: MemberInfo?
)
