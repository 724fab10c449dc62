/*
 * Represents a room-rename event whose detail Gson fills from the data key, beside the shared
 * sequence fields.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal data class RoomNameUpdateEvent(
    override val appKey: String?,
    override val sequence: Int,
    override val snapshot: String?,
    override val roomUuid: String,
    override val cmd: Int,
    @SerializedName("data")
    val detail: RoomNameUpdateDetail
) : SequenceRoomEvent {
    /**
     * Reads the renaming member's uuid through the detail's operator.
     */
    fun getOperatorUuid() = detail.operator.userUuid
}
