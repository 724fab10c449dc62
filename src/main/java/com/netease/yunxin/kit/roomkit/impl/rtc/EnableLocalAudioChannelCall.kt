/*
 * Applies enableLocalAudio with the stored flag to a sub-channel object and hands back the SDK's
 * code unmapped.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.channel.NERtcChannel

internal class EnableLocalAudioChannelCall(private val enable: Boolean) :
  (NERtcChannel) -> Int {
  override fun invoke(channel: NERtcChannel): Int {
    return channel.enableLocalAudio(enable)
  }
}
