/*
 * Turns local audio on or off for one channel and logs the outcome. The room's own channel uses
 * the controller's enable or disable helpers, and other names go to invokeSubChannelApi.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class EnableLocalAudioCall(
  private val channelName: String,
  private val controller: RtcControllerImpl,
  private val enable: Boolean
) : () -> Int {
  override fun invoke(): Int {
    val result =
      if (channelName == controller.roomUuid) {
        if (enable) {
          controller.enableMainChannelLocalAudio()
        } else {
          controller.disableMainChannelLocalAudio()
        }
        // The helpers' return values are not used, so the code comes from getAndClearRtcError and
        // is then mapped by handleResult.
        controller.handleResult(controller.getAndClearRtcError())
      } else {
        controller.invokeSubChannelApi(channelName, EnableLocalAudioChannelCall(enable))
      }
    RoomLog.api(
      "RtcControllerImpl",
      "enableLocalAudio: channel=$channelName, enable=$enable, result=$result"
    )
    return result
  }
}
