/*
 * Response carrying waiting room members, a total count and an optional opNum value.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

internal class GetMemberListResponse(
    val members: List<ApiWaitingRoomMember>,
    val total: Int,
    val opNum: Long?
)
