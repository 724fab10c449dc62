/*
 * Tells a room listener whether room chat is banned, together with the ext and the member who set
 * the ban.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.RoomChatBanStateChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomInfoChangeEvent

internal class RoomChatBanAction(
    private val evt: RoomInfoChangeEvent,
    private val roomContext: RoomContextImpl
) : (NERoomListener) -> Unit {
    override fun invoke(listener: NERoomListener) {
        // The operator comes from source.roomChatMute.operatorUserUuid rather than from
        // evt.operator. When that id is absent, an empty string is looked up instead.
        listener.onRoomChatBanStateChanged(
            (evt as RoomChatBanStateChange).newValue?.mute == true,
            evt.source.roomChatMute?.notifyExt,
            roomContext.getMember(evt.source.roomChatMute?.operatorUserUuid ?: "")
        )
    }
}
