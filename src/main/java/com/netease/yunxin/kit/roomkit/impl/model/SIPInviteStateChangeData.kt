/*
 * Payload of a SIP invite state change; appKey and operatorMember may be absent.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class SIPInviteStateChangeData(
    val appKey: String?,
    val roomUuid: String,
    val member: MemberInfo,
    val operatorMember: MemberInfo?,
)
