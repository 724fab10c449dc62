/*
 * Tells a room listener whether room-wide video is banned, together with the ext and an operator
 * member that the caller resolved beforehand.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.impl.model.RoomInfoChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomVideoBanStateChange

internal class RoomVideoBanAction(
    private val evt: RoomInfoChangeEvent,
    private val roomVideoBanStateOperator: NERoomMember?
) : (NERoomListener) -> Unit {
    override fun invoke(listener: NERoomListener) {
        // A null newValue or a null mute flag reads as not banned. notifyExt comes from the
        // source's roomVideoMute, not from newValue.
        listener.onRoomVideoBanStateChanged(
            (evt as RoomVideoBanStateChange).newValue?.mute == true,
            evt.source.roomVideoMute?.notifyExt,
            roomVideoBanStateOperator
        )
    }
}
