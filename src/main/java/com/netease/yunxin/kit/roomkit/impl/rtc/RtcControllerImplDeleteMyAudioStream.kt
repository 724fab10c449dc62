/*
 * Asks the room service to remove the local member's audio stream for the given sequence number,
 * logs the short form of the reply, and returns the reply unchanged.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal suspend fun RtcControllerImpl.deleteMyAudioStream(
    seq: Int
): NEResult<Unit> {
    val result = this.retrofitRoomService.deleteMemberStream(
        this.roomUuid,
        this.userUuid,
        "audio",
        seq
    )
    RoomLog.i(
        "RtcControllerImpl",
        "muteMyAudio: ${result.toShortString()}"
    )
    return result
}
