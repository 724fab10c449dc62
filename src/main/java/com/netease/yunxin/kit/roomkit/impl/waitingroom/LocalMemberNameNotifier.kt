/*
 * Tells a waiting-room listener the local member's current name; the uuid and name are read from
 * the controller when invoked, not when constructed.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomListener

/**
 * 本地用户名变更通知。
 */
internal class LocalMemberNameNotifier(private val impl: WaitingRoomControllerImpl) :
    (NEWaitingRoomListener) -> Unit {
    override fun invoke(listener: NEWaitingRoomListener) {
        listener.onMemberNameChanged(impl.localMember.userUuid, impl.localMember.name, null)
    }
}
