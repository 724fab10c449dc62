/*
 * Handles a failed token fetch by logging the code and message and then passing both to the stored
 * interval event callback, so the caller receives the failure through that callback.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.CallbackExt
import com.netease.yunxin.kit.roomkit.impl.IntervalEventCallback
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class RtcControllerImplFetchTokenErrorCallback :
    ((Int, String?) -> Unit) {
    override fun invoke(code: Int, msg: String?) {
        RoomLog.e("RtcControllerImpl", "Fetch rtc token error: code=$code, msg=$msg")
        CallbackExt.onResult(this.eventCallback, code, msg)
    }

    private val eventCallback: IntervalEventCallback<Unit>

    constructor(eventCallback: IntervalEventCallback<Unit>) {
        this.eventCallback = eventCallback
    }
}
