/*
 * Reports a member's video mute change to a listener. When that member is the local user, it first
 * syncs the local video state if someone else made the change, then reports the new state.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.VideoStateChange

internal class VideoMuteChangedNotifier(private val evt: MemberPropertyChangeEvent, private val roomContext: RoomContextImpl) : (NERoomListener) -> Unit {
    override fun invoke(listener: NERoomListener) {
        if (evt.source.userUuid == roomContext.localUserUuid) {
            // 由他人操作时, 同步本地视频静音状态
            if ((evt as VideoStateChange).operator != roomContext.localUserUuid) {
                roomContext.rtcController.syncLocalVideoMuteState()
            }
            // The sync and the report sit inside invoke, so they repeat on every call, once per
            // listener the callback is applied to.
            roomContext.reportAVStateChanged("video", evt.isMute)
        }
        // The operator is looked up in the room's member map and is null when absent.
        listener.onMemberVideoMuteChanged(evt.source, (evt as VideoStateChange).isMute, roomContext.roomData.uid2members[evt.operator])
    }
}
