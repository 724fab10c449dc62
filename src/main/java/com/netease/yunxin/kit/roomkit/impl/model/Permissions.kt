package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Permissions of a room template: on the room (properties and actions) and on members.
 */
internal data class Permissions(
  val room: RoomPermissions?,
  val member: PermissionsMember
)
