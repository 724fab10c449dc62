/*
 * Wraps a callback so the event is reported through RoomReporter on any result, without the result
 * code being set on it, then forwarded.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.corekit.report.Event
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.impl.utils.RoomReporter

internal class EventCallback<E : Event, T>(
    val event: E,
    source: NECallback<T>?
) : NECallback<T> {
    private val source = source

    override fun onResult(code: Int, message: String?, data: T?) {
        RoomReporter.reportEvent(event)
        source?.onResult(code, message, data)
    }
}
