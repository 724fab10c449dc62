/*
 * Tells one NERoomListener that a member's app-invite state changed, and names the operator by
 * looking up the event's operator in roomData.uid2members.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.MemberAppInviteStateChange
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberImpl

internal class AppInviteStateNotifier(
  private val member: RoomMemberImpl,
  private val roomContext: RoomContextImpl,
  private val evt: MemberPropertyChangeEvent,
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    listener.onMemberAppInviteStateChanged(
      member,
      roomContext.roomData.uid2members[(evt as MemberAppInviteStateChange).operator]
    )
  }
}
