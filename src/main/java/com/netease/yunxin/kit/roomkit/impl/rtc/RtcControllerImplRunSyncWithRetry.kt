/*
 * Runs a sync request up to four times. Before each attempt it waits for the network, and between
 * attempts it pauses for STREAM_ACTION_DELAY. It returns true as soon as one attempt succeeds.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.api.NEErrorCode
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.reportWithResult
import com.netease.yunxin.kit.roomkit.impl.utils.waitUntilNetworkAvailable

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun runSyncWithRetry(
    scope: CoroutineScope,
    event: IntervalEvent?,
    block: suspend CoroutineScope.() -> NEResult<Unit>
): Boolean {
    var i = 0
    // Attempts are numbered 0 to 3, and only attempts 1 to 3 are delayed, so at most three pauses
    // occur.
    while (i < 4) {
        if (i > 0) {
            // wait before retry
            delay(RtcControllerImpl.STREAM_ACTION_DELAY)
        }
        // wait for network available
        waitUntilNetworkAvailable()
        // Any non-cancellation exception counts as a failed attempt. A cancellation is reported
        // and then rethrown, so a timeout or cancelled scope still ends the loop.
        val result = try {
            block(scope)
        } catch (e: Throwable) {
            if (e is CancellationException) {
                event?.let { it.reportWithResult(-1, "cancelled") }
                throw e
            }
            null
        }
        // REQUEST_IGNORED is accepted as well as success.
        if (result != null && (result.isSuccess || result.code == NEErrorCode.REQUEST_IGNORED)) {
            event?.let { it.reportWithResult(result) }
            return true
        }
        i++
    }
    // Reached only after all four attempts have failed.
    event?.let { it.reportWithResult(-1, "timeout") }
    return false
}
