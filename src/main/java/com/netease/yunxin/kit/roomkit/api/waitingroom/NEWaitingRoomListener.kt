package com.netease.yunxin.kit.roomkit.api.waitingroom

import com.netease.yunxin.kit.roomkit.api.NERoomMember

/**
 * Every callback is an empty open method, so a subclass overrides only the events it handles.
 * Leave and admit events pass the member as a String, not a member object.
 */
open class NEWaitingRoomListener {

    /**
     * Current waiting room info updated.
     */
    open fun onWaitingRoomInfoUpdated(info: NEWaitingRoomInfo) {

    }

    /**
     * A member joined the waiting room.
     */
    open fun onMemberJoin(member: NEWaitingRoomMember, reason: Int) {

    }

    /**
     * Some waiting room member leave the waiting room.
     *
     * @param member the leaved member.
     * @param reason leave reason.
     */
    open fun onMemberLeave(member: String, reason: Int) {

    }

    /**
     * Member of waiting room is admitted into room.
     *
     * @param member the admitted member.
     */
    open fun onMemberAdmitted(member: String) {

    }

    /**
     * operateBy is nullable, so handlers must not assume an operating member is present.
     */
    open fun onMemberNameChanged(
        member: String,
        name: String,
        operateBy: NERoomMember?
    ) {

    }

    /**
     * All members are kicked from waiting room.
     */
    open fun onAllMembersKicked() {

    }

    /**
     * Current user waiting status changed.
     *
     * @param status waiting room status.
     * @param reason reason of the status change.
     */
    open fun onMyWaitingRoomStatusChanged(
        status: Int,
        reason: Int
    ) {

    }

    open fun onManagersUpdated(updatedManagers: List<NEWaitingRoomManager>) {

    }

}
