/*
 * Nullable role lists for the chat, audio and video mute actions, preserved by @Keep.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import androidx.annotation.Keep

@Keep
data class PermissionsRoomActions(
  val muteChat: PermissionRoleList?,
  val muteAudio: PermissionRoleList?,
  val muteVideo: PermissionRoleList?
)
