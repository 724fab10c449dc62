/*
 * Describes a room member's invite state change and its optional operator.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class AppInviteStateChangeData(
    val appKey: String?,
    val roomUuid: String,
    val member: MemberInfo,
    val operatorMember: MemberInfo?
)
