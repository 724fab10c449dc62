/*
 * Flow collector that wraps every emitted waiting-room info value in a
 * WaitingRoomInfoUpdateNotifier and passes it to the controller's listener list.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import kotlinx.coroutines.flow.FlowCollector

/**
 * 等候室信息收集器。
 */
internal class WaitingRoomInfoCollector(
    private val impl: WaitingRoomControllerImpl
) : FlowCollector<WaitingRoomInfoImpl> {
    override suspend fun emit(value: WaitingRoomInfoImpl) {
        impl.listeners.notifyListeners(
            WaitingRoomInfoUpdateNotifier(
                value
            )
        )
    }
}
