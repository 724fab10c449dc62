/*
 * Listener callback reporting that a member left the waiting room; the uuid comes from the
 * constructor, while the leave reason is read from the event.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomListener
import com.netease.yunxin.kit.roomkit.impl.model.MemberLeaveWaitingRoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent

/**
 * 成员离开通知。
 */
internal class MemberLeaveNotifier(
    private val userUuid: String,
    private val impl: WaitingRoomControllerImpl,
    private val event: RoomEvent
) : (NEWaitingRoomListener) -> Unit {
    override fun invoke(listener: NEWaitingRoomListener) {
        // The event's string reason is turned into the integer code passed to listeners by the
        // controller's mapReasonStringToIntValue.
        listener.onMemberLeave(
            userUuid,
            impl.mapReasonStringToIntValue((event as MemberLeaveWaitingRoomEvent).detail.reason)
        )
    }
}
