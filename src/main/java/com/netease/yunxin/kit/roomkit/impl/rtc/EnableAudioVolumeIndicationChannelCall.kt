/*
 * Holds volume-indication settings so they can be applied to a sub-channel object. The code from
 * enableAudioVolumeIndication is returned as is, with no handleResult mapping.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.channel.NERtcChannel

internal class EnableAudioVolumeIndicationChannelCall(
  private val enable: Boolean,
  private val interval: Int,
  private val enableVad: Boolean
) : (NERtcChannel) -> Int {
  override fun invoke(channel: NERtcChannel): Int {
    return channel.enableAudioVolumeIndication(enable, interval, enableVad)
  }
}
