/*
 * Tells a room listener that annotation was enabled or disabled, and passes the member found by
 * the event's operator id.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.RoomAnnotationStateChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomInfoChangeEvent

internal class RoomAnnotationEnableAction(
    private val evt: RoomInfoChangeEvent,
    private val roomContext: RoomContextImpl
) : (NERoomListener) -> Unit {
    override fun invoke(listener: NERoomListener) {
        // The event must be a RoomAnnotationStateChange for this cast to succeed. A null operator
        // is looked up as an empty string.
        val booleanValue = (evt as RoomAnnotationStateChange).newValue
        val operator = evt.operator
        listener.onRoomAnnotationEnableChanged(
            booleanValue,
            roomContext.getMember(operator ?: "")
        )
    }
}
