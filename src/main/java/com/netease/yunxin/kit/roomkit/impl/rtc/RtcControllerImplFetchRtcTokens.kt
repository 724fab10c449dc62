/*
 * Requests RTC tokens for a single channel, keyed by the room's archive id rather than the room
 * uuid.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.impl.model.NEResult

internal suspend fun RtcControllerImpl.fetchRtcTokens(
    channelName: String
): NEResult<List<String>> {
    // Throws if roomArchiveId is null.
    val roomUuid = this.roomData.roomArchiveId!!
    val channelNames = listOf(channelName)
    return this.retrofitRtcService.getRtcToken(roomUuid, channelNames)
}
