/*
 * Stateless mapper that turns a member-list response's members into WaitingRoomMemberImpl objects,
 * copying uuid, name, icon, join time and status, and keeps their order.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.impl.repository.GetMemberListResponse

/**
 * 等候室成员列表映射器。
 */
internal object WaitingRoomMemberListMapper :
    (GetMemberListResponse) -> List<WaitingRoomMemberImpl> {
    override fun invoke(response: GetMemberListResponse) = response.members.map {
        WaitingRoomMemberImpl(it.userUuid, it.userName, it.userIcon, it.joinTime, it.status)
    }
}
