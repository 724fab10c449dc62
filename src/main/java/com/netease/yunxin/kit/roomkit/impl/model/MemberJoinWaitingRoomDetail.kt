/*
 * Waiting-room join payload: member, optional reason, total count and opNum.
 */
package com.netease.yunxin.kit.roomkit.impl.model

class MemberJoinWaitingRoomDetail(
  val opNum: Long,
  val reason: String?,
  val total: Int,
  val member: WaitingRoomMemberInfo
)
