/*
 * Delivers a local audio volume and voice-activity flag to a room listener, with null where
 * SubChannelLocalAudioVolumeNotifier passes a channel name.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.api.NERoomListener

internal class RtcLocalAudioVolumeNotifier(private val volume: Int, private val vadFlag: Boolean) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    listener.onRtcLocalAudioVolumeIndication(null, volume, vadFlag)
  }
}
