/*
 * Waiting-room leave payload: member, optional reason, total count and opNum.
 */
package com.netease.yunxin.kit.roomkit.impl.model

class MemberLeaveWaitingRoomDetail(
  val opNum: Long,
  val reason: String?,
  val total: Int,
  val member: WaitingRoomMemberInfo
)
