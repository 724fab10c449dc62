/*
 * Public manager model, where uuid and role are read-only while name and avatar stay reassignable.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomManager

data class WaitingRoomManagerImpl(
    override val uuid: String,
    override var name: String,
    override var avatar: String?,
    override val role: String,
) : NEWaitingRoomManager
