package com.netease.yunxin.kit.roomkit.impl.model

import androidx.annotation.Keep

/**
 * Roles allowed to do something; a role name with ".self" allows it on oneself only.
 */
@Keep
data class PermissionRoleList(
  val roles: List<String>?
)
