/*
 * Applies the latest server state of the local waiting-room member: it syncs the name, notifying
 * listeners only when the name changed, then updates status and mapped reason.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.impl.repository.ApiMyWaitingRoomState

/**
 * 我的等候室状态处理器。
 */
internal class MyWaitingRoomStateHandler(private val impl: WaitingRoomControllerImpl) :
    (ApiMyWaitingRoomState) -> Unit {
    override fun invoke(latest: ApiMyWaitingRoomState) {
        if (impl.localMember.name != latest.userName) {
            // The name is assigned before notifying because LocalMemberNameNotifier reads it back
            // from impl.localMember.
            impl.localMember.name = latest.userName
            impl.listeners.notifyListeners(LocalMemberNameNotifier(impl))
        }
        impl.localMember.updateMyWaitingRoomState(
            latest.status,
            impl.mapReasonStringToIntValue(latest.reason)
        )
    }
}
