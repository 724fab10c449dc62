/*
 * Member mute state for chat, audio and video; each field defaults to null when absent.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class MemberMuteState(
  val muteOperation: Boolean? = null,
  val chat: MuteInfo? = null,
  val audio: MuteInfo? = null,
  val video: MuteInfo? = null,
  // 用户不设定时不加这个字段
  val notifyExt: String? = null,
  val modifyTime: Long? = null
)
