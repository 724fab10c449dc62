/*
 * Sets the current user's "audioDisconnected" member property to 1 in the controller's room
 * through the Retrofit service, then logs a short form of the result and returns it unchanged.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal suspend fun RtcControllerImpl.disconnectMyAudioRequest(): NEResult<Unit> {
  val retrofitRoomService = retrofitRoomService
  val result =
    retrofitRoomService.updateMemberProperty(
      roomUuid,
      userUuid,
      "audioDisconnected",
      mapOf("value" to 1)
    )
  RoomLog.i("RtcControllerImpl", "disconnectMyAudio: ${result.toShortString()}")
  return result
}
