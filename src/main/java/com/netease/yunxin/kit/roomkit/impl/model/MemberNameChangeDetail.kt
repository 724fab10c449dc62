/*
 * Pairs a userName with its member and an optional operator member.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class MemberNameChangeDetail(
    val userName: String,
    val member: MemberInfo,
    val operatorMember: MemberInfo?)
