/*
 * Property change event for a member's ext string; the old and new values may both be null.
 */
package com.netease.yunxin.kit.roomkit.impl.model

/**
 * 成员 ext 字段变化
 */
internal class MemberExtChange(private val roomMember: RoomMemberImpl, override val oldValue: String?, override val newValue: String?) :
  MemberPropertyChangeEvent() {
  override val source: RoomMemberImpl
    get() = roomMember
}
