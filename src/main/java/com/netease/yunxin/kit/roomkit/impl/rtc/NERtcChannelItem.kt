/*
 * Holds one channel's join result and replays it: listeners added before the result wait, and
 * later ones are answered at once.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.channel.NERtcChannel
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.roomkit.api.NECallback

internal class NERtcChannelItem(val channel: String, val instance: NERtcChannel) {

  private var code: Int? = null
  private val onJoinListeners = ListenerRegistry<NECallback<Unit>>()

  fun addOnJoinListener(listener: NECallback<Unit>) {
    code.let {
      if (it == null) {
        onJoinListeners.addListener(listener)
      } else {
        // The message is not stored, so a late listener gets onResult(code, null, Unit) even when
        // the join reported a message.
        listener.onResult(it, null, Unit)
      }
    }
  }

  fun notifyOnJoinResult(code: Int, msg: String? = null) {
    this.code = code
    onJoinListeners.notifyListeners {
      it.onResult(code, msg, Unit)
    }
    onJoinListeners.clear()
  }

}
