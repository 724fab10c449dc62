/*
 * Builds a callback telling a listener that the event's source member was renamed, passing the new
 * name and the caller's possibly null operator.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent

internal class MemberNameChangedNotifier(private val evt: MemberPropertyChangeEvent, private val newName: String, private val operateBy: NERoomMember?) : (NERoomListener) -> Unit {
    override fun invoke(listener: NERoomListener) {
        listener.onMemberNameChanged(evt.source, newName, operateBy)
    }
}
