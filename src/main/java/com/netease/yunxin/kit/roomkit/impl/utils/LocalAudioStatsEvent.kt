/*
 * Converts the RTC engine's local audio send statistics into room kit models and delivers them to
 * a stats listener. Each instance holds one snapshot and is itself a function of the listener, so
 * the same snapshot can be passed to several listeners. A null snapshot, or one without audio
 * layers, produces no callback.
 */
package com.netease.yunxin.kit.roomkit.impl.utils

import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats
import com.netease.yunxin.kit.roomkit.api.NERoomRtcStatsListener
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcAudioLayerSendStats
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcAudioSendStats
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcAudioStreamType

internal class LocalAudioStatsEvent(private val stats: NERtcAudioSendStats?) :
  (NERoomRtcStatsListener) -> Unit {

  override fun invoke(listener: NERoomRtcStatsListener) {
    if (stats != null && !stats.audioLayers.isNullOrEmpty()) {
      val layers = ArrayList<NERoomRtcAudioLayerSendStats>()
      for (audioLayer in stats.audioLayers) {
        val sendStats =
          NERoomRtcAudioLayerSendStats(
            when (audioLayer.streamType) {
              // Only the engine's main stream type maps to main; any other engine stream type is
              // reported as sub.
              NERtcAudioStreamType.kNERtcAudioStreamTypeMain -> {
                NERoomRtcAudioStreamType.NERtcAudioStreamTypeMain
              }
              else -> {
                NERoomRtcAudioStreamType.NERtcAudioStreamTypeSub
              }
            },
            audioLayer.kbps,
            audioLayer.lossRate.toInt(),
            audioLayer.rtt.toLong(),
            audioLayer.volume,
            audioLayer.numChannels.toLong(),
            audioLayer.sentSampleRate.toLong(),
            audioLayer.capVolume
          )
        layers.add(sendStats)
      }
      // All converted layers go out in one callback, in the engine's order.
      listener.onLocalAudioStats(NERoomRtcAudioSendStats(layers))
    }
  }
}
