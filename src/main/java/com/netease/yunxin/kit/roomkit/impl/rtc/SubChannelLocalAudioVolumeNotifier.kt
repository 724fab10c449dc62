/*
 * Reports the local audio volume and voice-activity flag for a named sub-channel to one room
 * listener through onRtcLocalAudioVolumeIndication.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.api.NERoomListener

internal class SubChannelLocalAudioVolumeNotifier(
  private val channel: String,
  private val volume: Int,
  private val vadFlag: Boolean
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    listener.onRtcLocalAudioVolumeIndication(channel, volume, vadFlag)
  }
}
