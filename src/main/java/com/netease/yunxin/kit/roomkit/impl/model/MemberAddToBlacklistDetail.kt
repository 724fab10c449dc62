/*
 * Payload of a blacklist event: the affected user, the notify extension and the operator.
 */
package com.netease.yunxin.kit.roomkit.impl.model

data class MemberAddToBlacklistDetail(
  val userUuid: String,
  val notifyExt: String?,
  val operatorMember: MemberInfo?
)
