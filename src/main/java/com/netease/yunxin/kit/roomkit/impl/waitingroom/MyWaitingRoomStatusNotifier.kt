/*
 * Listener callback that forwards the status and reason of a MyWaitingRoomState, captured at
 * construction, unchanged to onMyWaitingRoomStatusChanged.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomListener

/**
 * 我的等候室状态通知。
 */
internal class MyWaitingRoomStatusNotifier(private val state: MyWaitingRoomState) :
    (NEWaitingRoomListener) -> Unit {
    override fun invoke(listener: NEWaitingRoomListener) {
        listener.onMyWaitingRoomStatusChanged(state.status, state.reason)
    }
}
