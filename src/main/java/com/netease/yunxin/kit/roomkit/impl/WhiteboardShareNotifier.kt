/*
 * Reports a member's whiteboard sharing state, taken from a WhiteboardShareStateChange, to one
 * listener along with the operator found in uid2members.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.WhiteboardShareStateChange

internal class WhiteboardShareNotifier(
  private val evt: MemberPropertyChangeEvent,
  private val roomContext: RoomContextImpl,
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    // The room context is used only for the operator lookup; no local state is synced here.
    listener.onMemberWhiteboardStateChanged(
      evt.source,
      (evt as WhiteboardShareStateChange).isSharing,
      roomContext.roomData.uid2members[evt.operator]
    )
  }
}
