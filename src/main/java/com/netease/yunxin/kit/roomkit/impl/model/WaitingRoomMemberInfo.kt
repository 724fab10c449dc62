/*
 * Public model of a waiting-room member: uuid, name, optional icon, join time and optional device
 * id.
 */
package com.netease.yunxin.kit.roomkit.impl.model

class WaitingRoomMemberInfo(
        val userUuid: String,
        val userName: String,
        val userIcon: String?,
        val joinTime: Long,
        val deviceId: String?
)
