/*
 * Wraps the joined members in a callback that passes the same list to every listener it is invoked
 * on.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberImpl

internal class MemberJoinNotifier(private val filterMembers: List<RoomMemberImpl>) : (NERoomListener) -> Unit {
    override fun invoke(listener: NERoomListener) {
        listener.onMemberJoinRoom(filterMembers)
    }
}
