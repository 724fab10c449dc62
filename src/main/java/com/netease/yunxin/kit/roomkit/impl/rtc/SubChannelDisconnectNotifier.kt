/*
 * Tells a room listener that the named sub-channel disconnected, passing the channel and the SDK's
 * reason code straight through.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.api.NERoomListener

internal class SubChannelDisconnectNotifier(
  private val channel: String,
  private val reason: Int
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    listener.onRtcChannelDisconnect(channel, reason)
  }
}
