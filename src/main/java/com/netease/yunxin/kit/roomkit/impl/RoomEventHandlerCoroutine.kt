/*
 * Passes each room event to handleRoomEvents; anything it throws is logged and swallowed so the
 * event collection keeps running.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlinx.coroutines.CoroutineScope

internal class RoomEventHandlerCoroutine(
        private val scope: CoroutineScope,
        private val impl: RoomContextImpl
) {

    fun handle(event: RoomEvent) {
        try {
            impl.handleRoomEvents(event)
        } catch (e: Throwable) {
            // suppress exception by room event handler
            RoomLog.e("RoomContext", "Handle room event exception", e)
        }
    }
}
