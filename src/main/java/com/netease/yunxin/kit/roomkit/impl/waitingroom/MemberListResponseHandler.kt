/*
 * Response handler that passes a member-list query's opNum and total to the controller's
 * member-count update, using 0 when opNum is null.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.impl.repository.GetMemberListResponse

/**
 * 成员列表查询结果处理器。
 */
internal class MemberListResponseHandler(private val impl: WaitingRoomControllerImpl) :
    (GetMemberListResponse) -> Unit {
    override fun invoke(response: GetMemberListResponse) {
        impl.updateRoomMemberCount(response.opNum ?: 0L, response.total)
    }
}
