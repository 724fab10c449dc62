/*
 * Listener callback that builds a WaitingRoomMemberImpl from a member-join event and hands it to
 * onMemberJoin together with the reason supplied at construction.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomListener
import com.netease.yunxin.kit.roomkit.impl.model.MemberJoinWaitingRoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent

/**
 * 成员加入等候室通知。
 */
internal class MemberJoinNotifier(private val event: RoomEvent, private val reason: Int) :
    (NEWaitingRoomListener) -> Unit {
    override fun invoke(listener: NEWaitingRoomListener) {
        // The cast throws ClassCastException unless the event is a MemberJoinWaitingRoomEvent, and
        // it is checked only when a listener is notified.
        val member = (event as MemberJoinWaitingRoomEvent).detail.member
        listener.onMemberJoin(
            WaitingRoomMemberImpl(
                member.userUuid,
                member.userName,
                member.userIcon,
                member.joinTime,
                1
            ),
            reason
        )
    }
}
