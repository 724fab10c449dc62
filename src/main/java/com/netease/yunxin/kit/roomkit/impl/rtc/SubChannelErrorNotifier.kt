/*
 * Passes a sub-channel's name and the SDK error code to a room listener's onRtcChannelError
 * callback.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.api.NERoomListener

internal class SubChannelErrorNotifier(private val channel: String, private val code: Int) :
  (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    listener.onRtcChannelError(channel, code)
  }
}
