package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The member's role changed from oldValue to newValue.
 */
internal class RoleChange(
  override val source: RoomMemberImpl,
  override val oldValue: RoomRole,
  override val newValue: RoomRole
) : MemberPropertyChangeEvent()
