/*
 * Builds a listener callback reporting that a user was removed from the room blacklist, with its
 * extra notification data and the operator looked up as a room member.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.MemberRemoveFromBlacklistEvent

internal class MemberRemoveFromBlacklistNotifier(private val event: MemberRemoveFromBlacklistEvent, private val roomContext: RoomContextImpl) : (NERoomListener) -> Unit {
    override fun invoke(listener: NERoomListener) {
        val userUuid = event.detail.userUuid
        val notifyExt = event.detail.notifyExt
        val operatorMember = event.detail.operatorMember
        // With no operator member, the lookup uses an empty uuid.
        val operator = operatorMember?.userUuid ?: ""
        listener.onMemberRemoveFromBlacklist(userUuid, notifyExt, roomContext.getMember(operator))
    }
}
