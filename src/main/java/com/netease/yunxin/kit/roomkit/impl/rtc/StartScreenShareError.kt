/*
 * Logs a failure to add the video sub stream as an error and forwards the same code, with a
 * combined message, to the event callback.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.ApiEventCallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class StartScreenShareError(private val eventCallback: ApiEventCallback<Unit>) {
  operator fun invoke(code: Int, msg: String) {
    RoomLog.e("RtcControllerImpl", "add video sub stream error: code=$code, msg=$msg")
    CallbackExt.onResult(eventCallback, code, "add video sub stream error: code=$code, msg=$msg")
  }
}
