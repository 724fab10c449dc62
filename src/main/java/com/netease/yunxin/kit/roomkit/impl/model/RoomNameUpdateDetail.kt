/*
 * Holds a room's new name and the member who renamed it, which Gson reads from the operatorMember
 * key.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal data class RoomNameUpdateDetail(
    /**
     * Room name
     */
    val roomName: String,

    /**
     * Operating members
     */
    @SerializedName("operatorMember")
    val operator: MemberInfo
)
