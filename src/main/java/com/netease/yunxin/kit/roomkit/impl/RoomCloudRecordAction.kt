/*
 * Maps a cloud record change to a start or stop state for a room listener. The operator named is
 * the one stored in roomData, not one carried by the event.
 */
package com.netease.yunxin.kit.roomkit.impl

import android.text.TextUtils

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.model.NERoomCloudRecordState
import com.netease.yunxin.kit.roomkit.impl.model.RoomCloudRecordChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomInfoChangeEvent

internal class RoomCloudRecordAction(
    private val roomContext: RoomContextImpl,
    private val evt: RoomInfoChangeEvent
) : (NERoomListener) -> Unit {
    override fun invoke(listener: NERoomListener) {
        val cloudRecordStateOperator =
            roomContext.roomData.cloudRecordStateOperator
        // TextUtils.isEmpty is true for null or empty text. So a null or "" newValue gives
        // RECORDING_STOP, and any other text, such as "x", gives RECORDING_START.
        if (TextUtils.isEmpty((evt as RoomCloudRecordChange).newValue)) {
            listener.onRoomCloudRecordStateChanged(
                NERoomCloudRecordState.RECORDING_STOP,
                roomContext.roomData.uid2members[cloudRecordStateOperator]
            )
        } else {
            listener.onRoomCloudRecordStateChanged(
                NERoomCloudRecordState.RECORDING_START,
                roomContext.roomData.uid2members[cloudRecordStateOperator]
            )
        }
    }
}
