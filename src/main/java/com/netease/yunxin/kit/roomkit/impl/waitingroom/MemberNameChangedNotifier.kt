package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomListener
import com.netease.yunxin.kit.roomkit.impl.model.WaitingRoomMemberInfo
import kotlin.jvm.internal.Ref

// Tells a waiting room listener that a member's name changed and who changed it.
internal class MemberNameChangedNotifier(
    private val member: WaitingRoomMemberInfo,
    private val operatorBy: Ref.ObjectRef<NERoomMember>,
) : Function1<NEWaitingRoomListener, Unit> {
    override fun invoke(listener: NEWaitingRoomListener) {
        // operatorBy.element is read when the notifier runs, not when it is built, so the operator
        // passed is whatever the shared ref holds at that moment.
        listener.onMemberNameChanged(member.userUuid, member.userName, operatorBy.element)
    }
}
