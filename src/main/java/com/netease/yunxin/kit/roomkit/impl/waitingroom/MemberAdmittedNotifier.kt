/*
 * Listener callback announcing that a waiting-room member was admitted, passing on only that
 * member's uuid, which it takes from the wrapped event.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomListener
import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.WaitingRoomMemberAdmittedEvent

/**
 * 成员被准入通知。
 */
internal class MemberAdmittedNotifier(private val event: RoomEvent) :
    (NEWaitingRoomListener) -> Unit {
    override fun invoke(listener: NEWaitingRoomListener) {
        // The cast assumes a WaitingRoomMemberAdmittedEvent; any other RoomEvent throws
        // ClassCastException here.
        listener.onMemberAdmitted((event as WaitingRoomMemberAdmittedEvent).detail.member.userUuid)
    }
}
