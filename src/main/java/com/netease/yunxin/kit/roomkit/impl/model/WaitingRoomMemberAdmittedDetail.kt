/*
 * Wraps the waiting-room member info carried by the member-admitted event.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class WaitingRoomMemberAdmittedDetail(
        val member: WaitingRoomMemberInfo,
)
