/*
 * A sequenced room event announcing a new member limit, where Gson reads the JSON "data" object
 * into the detail.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal data class RoomMaxMembersChangeEvent(
    override val appKey: String?,
    override val sequence: Int,
    override val snapshot: String?,
    override val roomUuid: String,
    override val cmd: Int,
    @SerializedName("data")
    val detail: RoomMaxMembersChangeDetail
) : SequenceRoomEvent
