/*
 * Adjusts playback signal volume for one channel. The room's own channel goes through the
 * repository and handleResult, and any other name goes through invokeSubChannelApi with a
 * per-channel call.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

internal class AdjustPlaybackVolumeCall(
  private val channelName: String,
  private val controller: RtcControllerImpl,
  private val volume: Int
) : () -> Int {
  override fun invoke(): Int {
    return if (channelName == controller.roomUuid) {
      controller.handleResult(controller.rtcRepository.adjustChannelPlaybackSignalVolume(volume))
    } else {
      controller.invokeSubChannelApi(channelName, AdjustPlaybackVolumeChannelCall(volume))
    }
  }
}
