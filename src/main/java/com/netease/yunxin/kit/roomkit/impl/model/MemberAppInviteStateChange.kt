/*
 * Member property change that records the app-invite flag and invite sub-state pair before and
 * after the change, plus the operator.
 */
package com.netease.yunxin.kit.roomkit.impl.model

/**
 * 成员在房间内的应用邀请状态变化的event
 */
internal class MemberAppInviteStateChange(
  private val roomMember: RoomMemberImpl,
  override val oldValue: Pair<Boolean, NERoomMemberInviteState>,
  override val newValue: Pair<Boolean, NERoomMemberInviteState>,
  val operator: String?
) : MemberPropertyChangeEvent() {
  override val source: RoomMemberImpl
    get() = roomMember

  /**
   * Prints both halves of each pair as old -> new, using the enum name for the sub-state.
   */
  override fun toString(): String {
    return "${this.javaClass.simpleName}(${this.source.userUuid}, ${this.source.name}, " +
      "isInAppInviting:${this.oldValue.first} -> ${this.newValue.first}, " +
      "subState:${this.oldValue.second.name} -> ${this.newValue.second.name}, " +
      "operateBy: $operator)"
  }
}
