/*
 * Holds the new member limit that is carried in the payload of a limit-change event.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class RoomMaxMembersChangeDetail(
    val maxMembers: Int
)
