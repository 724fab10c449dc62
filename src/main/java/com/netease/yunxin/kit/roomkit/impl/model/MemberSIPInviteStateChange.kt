/*
 * Property change event for a member's SIP invite state: a flag and sub-state before and after,
 * plus the operator.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import kotlin.Pair

internal class MemberSIPInviteStateChange(
    override val source: RoomMemberImpl,
    override val oldValue: Pair<Boolean, NERoomMemberInviteState>,
    override val newValue: Pair<Boolean, NERoomMemberInviteState>,
    val operator: String?
) : MemberPropertyChangeEvent(null) {

  override fun toString(): String {
    // Shows each pair half as old -> new, for example isInSIPInviting:false -> true.
    return "${this.javaClass.simpleName}(${source.userUuid}, ${source.name}, isInSIPInviting:${oldValue.first} -> ${newValue.first}, subState:${oldValue.second.name} -> ${newValue.second.name}, operateBy: $operator)"
  }
}
