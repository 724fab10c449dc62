/*
 * Reports result code 0 to the given event callback each time it is invoked, as a suspend call.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.ApiEventCallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt

internal class MuteMyVideoCallback(private val eventCallback: ApiEventCallback<Unit>) {
  suspend operator fun invoke() {
    CallbackExt.onResult(eventCallback, 0)
  }
}
