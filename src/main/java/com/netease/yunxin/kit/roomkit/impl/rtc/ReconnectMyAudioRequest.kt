/*
 * Asks the server to set the audioDisconnected member property to 0 for the controller's userUuid
 * and room, logs the shortened result and returns it unchanged.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlin.collections.mapOf

internal class ReconnectMyAudioRequest(private val impl: RtcControllerImpl) {
  suspend fun request(): NEResult<Unit> =
          impl.retrofitRoomService
            .updateMemberProperty(
              impl.roomUuid,
              impl.userUuid,
              "audioDisconnected",
              mapOf("value" to 0))
            .also { RoomLog.i("RtcControllerImpl", "reconnectMyAudio: ${it.toShortString()}") }
}
