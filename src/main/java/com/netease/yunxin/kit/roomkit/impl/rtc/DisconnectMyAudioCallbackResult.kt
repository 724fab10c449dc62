/*
 * Reports success to an ApiEventCallback by passing code 0 through CallbackExt.onResult; the
 * function suspends, so callers need a coroutine.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.ApiEventCallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt

internal suspend fun ApiEventCallback<Unit>.notifyDisconnectMyAudioResult() {
  CallbackExt.onResult(this, 0)
}
