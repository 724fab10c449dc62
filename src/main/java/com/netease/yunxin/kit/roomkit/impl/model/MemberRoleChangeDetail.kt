package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Payload of a role change: the member as it now stands (member.role is the new role) and the
 * operator, if any.
 */
internal data class MemberRoleChangeDetail(
  val member: MemberInfo,
  @SerializedName("operatorMember") val operator: MemberInfo?
)
