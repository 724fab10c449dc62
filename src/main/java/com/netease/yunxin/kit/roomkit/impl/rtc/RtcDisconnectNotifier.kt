/*
 * Notifies a room listener of a disconnect with a null channel name and the reason, unlike
 * SubChannelDisconnectNotifier, which names the channel.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.api.NERoomListener

internal class RtcDisconnectNotifier(private val reason: Int) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    listener.onRtcChannelDisconnect(null, reason)
  }
}
