/*
 * Wraps a volume so invokeSubChannelApi can apply adjustChannelPlaybackSignalVolume to a
 * sub-channel object and return that call's raw code unchanged.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.channel.NERtcChannel

internal class AdjustPlaybackVolumeChannelCall(private val volume: Int) :
  (NERtcChannel) -> Int {
  override fun invoke(channel: NERtcChannel): Int {
    return channel.adjustChannelPlaybackSignalVolume(volume)
  }
}
