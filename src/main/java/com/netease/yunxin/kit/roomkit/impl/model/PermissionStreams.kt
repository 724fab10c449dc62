package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Roles allowed to publish each stream; an empty list means no restriction.
 */
internal data class PermissionStreams(
  val audio: PermissionRoleList,
  val video: PermissionRoleList?,
  val subVideo: PermissionRoleList?
)
