/*
 * Starts a room in order: it applies the first snapshot silently, starts event collection, then
 * registers the network, auth and IM listeners, and fetches a snapshot when none was given.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.impl.model.RoomSnapshotResult
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlinx.coroutines.delay

internal class StartupCoroutine(
        private val firstSnapshotResult: RoomSnapshotResult?,
        private val impl: RoomContextImpl
) {

    suspend fun run() {
        if (firstSnapshotResult != null) {
            RoomLog.i("RoomContext", "first snapshot sequence: ${firstSnapshotResult.sequence}")
            impl.updateRoomData(firstSnapshotResult, false)
        }
        impl.startListeningRoomEvents()
        // This is the first suspension, so everything before it runs inside the RoomContextImpl
        // constructor.
        delay(1)
        impl.handleNetworkStatusEvents(true)
        impl.handleAuthEvents(true)
        impl.handleImEvents(true)

        if (firstSnapshotResult == null) {
            impl.fetchSnapshot("initial")
        }
    }
}
