/*
 * One waiting room member entry: uuid, name, optional icon, join time and integer status.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

internal class ApiWaitingRoomMember(
    val userUuid: String,
    val userName: String,
    val userIcon: String?,
    val joinTime: Long,
    val status: Int
)
