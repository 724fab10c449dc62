/*
 * Forwards a room name change to a listener only when the name actually differs.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.RoomInfoChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomNameChange

internal class RoomNameChangedAction(private val evt: RoomInfoChangeEvent) :
    (NERoomListener) -> Unit {
    override fun invoke(listener: NERoomListener) {
        // Equal values, such as "A" to "A", are skipped, and so is null to null.
        if ((evt as RoomNameChange).oldValue != evt.newValue) {
            listener.onRoomNameChanged(evt.newValue)
        }
    }
}
