/*
 * Builds a listener callback that reports a member's chat ban change, taking mute details from the
 * member and the operator from the room's member map.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.ChatBanStateChange
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent

internal class ChatBanChangedNotifier(private val evt: MemberPropertyChangeEvent, private val roomContext: RoomContextImpl) : (NERoomListener) -> Unit {
    override fun invoke(listener: NERoomListener) {
        // A null newValue counts as not banned, a missing chatMute gives duration 0 and null extra
        // data, and an unknown operator gives null.
        listener.onMemberChatBanStateChanged(
            evt.source,
            (evt as ChatBanStateChange).newValue == true,
            evt.source.chatMute?.duration ?: 0L,
            evt.source.chatMute?.notifyExt,
            roomContext.roomData.uid2members[evt.operator]
        )
    }
}
