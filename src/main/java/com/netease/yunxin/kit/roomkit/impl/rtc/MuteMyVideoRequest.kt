/*
 * Asks the server to delete the video stream of the controller's userUuid in its room, tagged with
 * the given sequence, and logs the shortened result.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class MuteMyVideoRequest(private val impl: RtcControllerImpl, private val sequence: Int) {
  /**
   * The result is returned unchanged after logging, so failure codes are left to the caller.
   */
  suspend fun request(): NEResult<Unit> =
          impl.retrofitRoomService
            .deleteMemberStream(
              impl.roomUuid,
              impl.userUuid,
              "video",
              sequence)
            .also { RoomLog.i("RtcControllerImpl", "muteMyVideo: ${it.toShortString()}") }
}
