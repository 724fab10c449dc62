/*
 * Mute request for chat, video and audio; every field is nullable but must be passed, since none
 * has a default.
 */
package com.netease.yunxin.kit.roomkit.impl.model

data class MuteMemberRequest(
  val chat: Boolean?,
  val video: Boolean?,
  val audio: Boolean?,
  val duration: Long?,
  val notifyExt:String?
)
