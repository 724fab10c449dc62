/*
 * Forwards an RTC error code to a room listener with a null channel name, the counterpart of
 * SubChannelErrorNotifier.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.api.NERoomListener

internal class RtcErrorNotifier(private val code: Int) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    listener.onRtcChannelError(null, code)
  }
}
