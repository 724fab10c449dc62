/*
 * Collects changes to the local member's waiting-room state: each value is logged and broadcast to
 * listeners, and status 3 with a recognised reason shuts the controller down.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.api.NERoomEndReason
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlinx.coroutines.flow.FlowCollector

/**
 * 我的等候室状态收集器。
 */
internal class MyWaitingRoomStatusCollector(
    private val impl: WaitingRoomControllerImpl
) : FlowCollector<MyWaitingRoomState> {
    override suspend fun emit(value: MyWaitingRoomState) {
        RoomLog.i(
            "WaitingRoomController",
            "onMyWaitingRoomStatusChanged: status=${value.status}, reason=${value.reason}"
        )
        // 先收到状态变更通知，然后再关闭。
        impl.listeners.notifyListeners(MyWaitingRoomStatusNotifier(value))
        if (value.status == 3) {
            // 将离开原因映射为房间结束原因
            val endReason = when (value.reason) {
                0, 4 -> NERoomEndReason.LEAVE_BY_SELF
                2 -> NERoomEndReason.KICK_BY_SELF
                3, 6 -> NERoomEndReason.KICK_OUT
                else -> null
            }
            // Reasons other than 0, 2, 3, 4 and 6 leave endReason null, so no shutdown happens;
            // for example, status 3 with reason 2 shuts down with KICK_BY_SELF.
            endReason?.also { reason ->
                impl.shutdown(reason)
            }
        }
    }
}
