/*
 * Stateless function object that calls onAllMembersKicked on whichever waiting-room listener it is
 * invoked with.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomListener

/**
 * 所有成员被踢通知。
 */
internal object AllMembersKickedNotifier : (NEWaitingRoomListener) -> Unit {
    override fun invoke(listener: NEWaitingRoomListener) {
        listener.onAllMembersKicked()
    }
}
