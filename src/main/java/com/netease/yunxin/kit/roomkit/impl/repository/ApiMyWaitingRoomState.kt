/*
 * The caller's own waiting room entry: identity, optional icon, integer status, join time and
 * optional reason.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

internal class ApiMyWaitingRoomState(
    val userUuid: String,
    val userName: String,
    val userIcon: String?,
    val status: Int,
    val joinTime: Long,
    val reason: String?
)
