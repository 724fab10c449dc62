/*
 * Wraps a callback so the result code and message are recorded on an interval event, reported via
 * RoomReporter, then forwarded to the wrapped callback if present.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.impl.utils.RoomReporter

internal class IntervalEventCallback<T>(
    val event: IntervalEvent,
    source: NECallback<T>?
) : NECallback<T> {
    private val source = source

    override fun onResult(code: Int, message: String?, data: T?) {
        event.setResult(code, message)
        RoomReporter.reportEvent(event)
        source?.onResult(code, message, data)
    }
}
