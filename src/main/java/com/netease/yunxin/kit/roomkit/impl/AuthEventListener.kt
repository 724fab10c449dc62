/*
 * Closes the room context whenever an authentication event is not logged in, token expired or
 * reconnected.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomEndReason
import com.netease.yunxin.kit.roomkit.api.service.NEAuthEvent
import com.netease.yunxin.kit.roomkit.api.service.NEAuthListener

class AuthEventListener(private val roomContext: RoomContextImpl) : NEAuthListener {
    override fun onAuthEvent(evt: NEAuthEvent) {
        if (NEAuthEvent.LOGGED_IN != evt
            && NEAuthEvent.TOKEN_EXPIRED != evt
            && NEAuthEvent.RECONNECTED != evt
        ) {
            // Every other event ends the room with LOGIN_STATE_ERROR, so a token expiry alone does
            // not close it.
            roomContext.shutdown(NERoomEndReason.LOGIN_STATE_ERROR)
        }
    }
}
