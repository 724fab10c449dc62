/*
 * Wraps a callback so each result is stamped onto the API event and reported through the given
 * reporter, then forwarded unchanged to the wrapped callback.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.impl.utils.BaseRoomReporter

internal class ApiEventCallback<T>(
    private val roomReporter: BaseRoomReporter,
    val event: ApiEvent,
    source: NECallback<T>?
) : NECallback<T> {
    private val source = source

    override fun onResult(code: Int, message: String?, data: T?) {
        event.setResult(code, message)
        roomReporter.reportEvent(event)
        // A null source still gets the event reported.
        source?.onResult(code, message, data)
    }
}
