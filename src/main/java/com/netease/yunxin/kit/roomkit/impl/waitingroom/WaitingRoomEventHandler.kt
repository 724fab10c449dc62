/*
 * Suspending entry point that forwards each room event to the controller's handleWaitingRoomEvents
 * and logs, rather than rethrows, anything that call throws.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlinx.coroutines.CoroutineScope

/**
 * 等候室事件处理器。
 */
internal class WaitingRoomEventHandler(
    private val scope: CoroutineScope,
    private val impl: WaitingRoomControllerImpl
) {

    /**
     * 执行处理。
     */
    suspend operator fun invoke(event: RoomEvent) {
        // Catching Throwable means a failure while handling one event never propagates to the
        // caller of invoke.
        try {
            impl.handleWaitingRoomEvents(event)
        } catch (e: Throwable) {
            RoomLog.e("WaitingRoomController", "Handle waiting room events exception", e)
        }
    }
}
