/*
 * Tells a room listener whether room-wide audio is banned, together with the ext and an operator
 * member that the caller resolved beforehand.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.impl.model.RoomAudioBanStateChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomInfoChangeEvent

internal class RoomAudioBanAction(
    private val evt: RoomInfoChangeEvent,
    private val roomAudioBanStateOperator: NERoomMember?
) : (NERoomListener) -> Unit {
    override fun invoke(listener: NERoomListener) {
        // A null newValue or a null mute flag reads as not banned. notifyExt comes from the
        // source's roomAudioMute, not from newValue.
        listener.onRoomAudioBanStateChanged(
            (evt as RoomAudioBanStateChange).newValue?.mute == true,
            evt.source.roomAudioMute?.notifyExt,
            roomAudioBanStateOperator
        )
    }
}
