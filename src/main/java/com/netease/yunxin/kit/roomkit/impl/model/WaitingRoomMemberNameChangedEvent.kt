/*
 * Room event with app key, room uuid and cmd, whose JSON data field Gson maps into the name-change
 * detail.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal class WaitingRoomMemberNameChangedEvent(
        override val appKey: String?,
        override val roomUuid: String?,
        override val cmd: Int,
        @SerializedName("data")
        val detail: WaitingRoomMemberNameChangedDetail
) : RoomEvent
