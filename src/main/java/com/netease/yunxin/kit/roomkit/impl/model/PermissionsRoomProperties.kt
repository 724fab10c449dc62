package com.netease.yunxin.kit.roomkit.impl.model

import androidx.annotation.Keep

/**
 * Roles allowed to update and to delete room properties.
 */
@Keep
data class PermissionsRoomProperties(
  val update: PermissionRoleList?,
  val delete: PermissionRoleList?
)
