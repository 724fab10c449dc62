/*
 * Stateless mapper that copies model waiting-room managers into WaitingRoomManagerImpl objects
 * field by field and keeps list order; empty input gives an empty list.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.impl.model.WaitingRoomManager

/**
 * 等候室管理员列表映射器。
 */
internal object WaitingRoomManagerListMapper :
    (List<WaitingRoomManager>) -> List<WaitingRoomManagerImpl> {
    override fun invoke(managers: List<WaitingRoomManager>) = managers.map {
        WaitingRoomManagerImpl(it.userUuid, it.userName, it.userIcon, it.role)
    }
}
