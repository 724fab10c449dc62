/*
 * Abstract target for room and member state changes: edits go through the returned room and
 * per-member state holders, and membership changes go through add and remove.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberImpl
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberStatesHolder
import com.netease.yunxin.kit.roomkit.impl.model.RoomStatesHolder

/**
 * Uses to dispatch room and member state changes
 */
internal abstract class EventsDispatcher {

    var ts: Long? = null

    abstract fun getRoomStatesEditor(): RoomStatesHolder

    abstract fun getMemberStatesEditor(userUuid: String, rtcUid: String): RoomMemberStatesHolder

    abstract fun addMembers(members: List<RoomMemberImpl>)

    abstract fun removeMembers(members: List<Pair<String, String>>)

    /**
     * The default does nothing, so only subclasses that need a final step override it.
     */
    open fun commit() {
    }
}
