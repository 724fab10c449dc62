/*
 * Reports result code 0 to the optional callback when invoked; a null callback makes the call do
 * nothing.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt

internal class MuteMyAudioCallback(private val callback: NECallback<Unit>?) {
  suspend operator fun invoke() {
    callback?.let { CallbackExt.onResult(it, 0) }
  }
}
