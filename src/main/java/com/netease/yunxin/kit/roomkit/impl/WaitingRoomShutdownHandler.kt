/*
 * Lets the waiting room controller end the room: invoking it calls shutdown on the room context
 * with the reason it is given.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomEndReason

internal class WaitingRoomShutdownHandler(private val impl: RoomContextImpl) : (NERoomEndReason) -> Unit {

    override fun invoke(reason: NERoomEndReason) {
        impl.shutdown(reason)
    }
}
