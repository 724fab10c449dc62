/*
 * Reacts to IM connection events. On login it requests a throttled snapshot refresh, queries the
 * local waiting room state and marks IM as connected. On a broken network it marks IM as
 * disconnected, and any other event is only logged.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.impl.im.IMAuthEvent
import com.netease.yunxin.kit.roomkit.impl.im.IMAuthListener
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

class ImEventListener(private val roomContext: RoomContextImpl) : IMAuthListener {

    override fun onIMAuthEvent(evt: IMAuthEvent) {
        RoomLog.i("RoomContext", "imEventListener evt: $evt")
        if (IMAuthEvent.LOGGED_IN == evt) {
            RoomLog.i("RoomContext", "imEventListener reLogin, start fetchSnapshot start")
            // 断网重新登录时，重新通知拉取房间快照
            roomContext.fetchSnapshotThrottled("login", -2)
            // 获取自己的等候室状态
            roomContext.waitingRoomController.getMyWaitingRoomState()
            // IM重连成功
            roomContext.setIMConnected(true)
        } else if (IMAuthEvent.NET_BROKEN == evt) {
            // Only the connected flag changes here, and no snapshot is fetched until the next
            // login event.
            roomContext.setIMConnected(false)
        }
    }
}
