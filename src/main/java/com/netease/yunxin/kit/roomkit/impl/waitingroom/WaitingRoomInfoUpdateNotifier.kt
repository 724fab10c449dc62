/*
 * Listener callback that hands the waiting-room info object captured at construction, as the same
 * reference, to onWaitingRoomInfoUpdated.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomListener

/**
 * 等候室信息通知。
 */
internal class WaitingRoomInfoUpdateNotifier(private val info: WaitingRoomInfoImpl) :
    (NEWaitingRoomListener) -> Unit {
    override fun invoke(listener: NEWaitingRoomListener) {
        listener.onWaitingRoomInfoUpdated(info)
    }
}
