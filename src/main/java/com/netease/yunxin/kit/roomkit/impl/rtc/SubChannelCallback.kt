/*
 * Receives SDK events for one named sub-channel and routes them back to the controller. Join
 * results are mapped through handleResult and reported, and a successful leave drops the channel
 * from myRtcSubChannels and releases its instance. Volume, disconnect and error events reach room
 * listeners tagged with this channel's name.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class SubChannelCallback(
  private val channel: String,
  private val controller: RtcControllerImpl
) : ChannelCallbackAdapter() {
  override fun onJoinChannel(result: Int, channelId: Long, elapsed: Long, uid: Long) {
    RoomLog.i(
      "RtcControllerImpl",
      "onJoinSubChannel: channel=$channel, result=$result, channelId=$channelId, elapsed=$elapsed"
    )
    controller.notifyRtcSubChannelJoinResult(channel, controller.handleResult(result))
  }

  override fun onLeaveChannel(result: Int) {
    RoomLog.i("RtcControllerImpl", "onLeaveSubChannel: channel=$channel, result=$result")
    // A non-zero result keeps the entry in myRtcSubChannels, so after a failed leave the instance
    // stays registered and is not released.
    if (result == 0) {
      (controller.myRtcSubChannels.remove(channel))?.instance?.release()
    }
  }

  /**
   * Each local volume report builds a new notifier that carries this channel's name.
   */
  override fun onLocalAudioVolumeIndication(volume: Int, vadFlag: Boolean) {
    controller.roomListenerRegistry.notifyListeners(
      SubChannelLocalAudioVolumeNotifier(channel, volume, vadFlag)
    )
  }

  override fun onRemoteAudioVolumeIndication(
    volumeArray: Array<out NERtcAudioVolumeInfo>?,
    totalVolume: Int
  ) {
    // Remote volumes are not wrapped in a notifier here; the controller handles them with this
    // channel's name attached.
    controller.handleRemoteAudioVolumeIndication(channel, volumeArray, totalVolume)
  }

  override fun onDisconnect(reason: Int) {
    RoomLog.e("RtcControllerImpl", "onDisconnect: channel=$channel, reason=$reason")
    controller.roomListenerRegistry.notifyListeners(
      SubChannelDisconnectNotifier(channel, reason)
    )
  }

  override fun onError(code: Int) {
    RoomLog.e("RtcControllerImpl", "onError: channel=$channel, code=$code")
    controller.roomListenerRegistry.notifyListeners(SubChannelErrorNotifier(channel, code))
  }
}
