/*
 * Switches publishing of one media type on or off for one channel, then logs the channel, type,
 * flag and result. The room's own channel goes through the repository and handleResult, and any
 * other name goes through invokeSubChannelApi.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class EnableMediaPubCall(
  private val channelName: String,
  private val controller: RtcControllerImpl,
  private val mediaType: Int,
  private val enable: Boolean
) : () -> Int {
  override fun invoke(): Int {
    val result =
      if (channelName == controller.roomUuid) {
        controller.handleResult(
          controller.rtcRepository.enableMediaPub(mediaType, enable)
        )
      } else {
        // Sub-channel calls pass an EnableMediaPubChannelCall, so finding the named channel is
        // left to invokeSubChannelApi.
        controller.invokeSubChannelApi(
          channelName,
          EnableMediaPubChannelCall(mediaType, enable)
        )
      }
    RoomLog.api(
      "RtcControllerImpl",
      "enableMediaPub: channel=$channelName, mediaType=$mediaType, enable=$enable, result=$result"
    )
    return result
  }
}
