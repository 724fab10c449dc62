/*
 * Payload of the all-members-kicked event: an optional operator member and opNum.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class WaitingRoomAllMembersKickedDetail(
        val operatorMember: MemberInfo?,
        val opNum: Long,
)
