/*
 * Runs a mute-state sync block through runSyncWithRetry, bounded by STREAM_ACTION_TIMEOUT. If it
 * fails, it logs the state type and calls onSyncStateError.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun RtcControllerImpl.runSyncMuteStateJob(
    type: String,
    block: suspend CoroutineScope.() -> NEResult<Unit>,
    event: IntervalEvent?
) {
    val success = withTimeoutOrNull(RtcControllerImpl.STREAM_ACTION_TIMEOUT) {
        runSyncWithRetry(this, event, block)
    }
    // A timeout makes withTimeoutOrNull return null, and exhausted retries return false, so both
    // cases count as failure.
    if (success != true) {
        RoomLog.e(
            "RtcControllerImpl",
            "sync $type state error"
        )
        this.onSyncStateError()
    }
}
