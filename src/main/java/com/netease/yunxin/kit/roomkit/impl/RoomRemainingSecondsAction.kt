/*
 * Passes the renewed remaining seconds from the event straight to a room listener. The event must
 * be a RoomRemainingSecondsRenew, or the cast throws.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.RoomInfoChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomRemainingSecondsRenew

internal class RoomRemainingSecondsAction(private val evt: RoomInfoChangeEvent) :
    (NERoomListener) -> Unit {
    override fun invoke(listener: NERoomListener) {
        listener.onRoomRemainingSecondsRenewed((evt as RoomRemainingSecondsRenew).newValue)
    }
}
