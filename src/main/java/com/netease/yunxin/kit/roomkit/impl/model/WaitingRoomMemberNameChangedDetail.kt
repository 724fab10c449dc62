/*
 * Pairs the renamed waiting-room member with the optional member who made the change.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class WaitingRoomMemberNameChangedDetail(
        val member: WaitingRoomMemberInfo,
        val operatorMember: WaitingRoomMemberInfo?
)
