/*
 * Reports a member's role change, with both the old and new role, to one listener after first
 * passing that member to roomContext.handleLocalMemberPermissions.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoleChange

internal class RoleChangeNotifier(
  private val roomContext: RoomContextImpl,
  private val evt: MemberPropertyChangeEvent,
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    // Runs on each invoke call, ahead of the callback and the RoleChange cast.
    roomContext.handleLocalMemberPermissions(evt.source)
    listener.onMemberRoleChanged(
      evt.source,
      (evt as RoleChange).oldValue,
      evt.newValue
    )
  }
}
