/*
 * Describes a waiting-room manager by name, uuid, optional icon and role string, and is open to
 * subclassing.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal open class WaitingRoomManager(
        val userName: String,
        val userUuid: String,
        val userIcon: String?,
        val role: String
)
