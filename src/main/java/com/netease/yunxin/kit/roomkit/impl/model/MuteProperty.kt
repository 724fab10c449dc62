/*
 * Nullable model of a mute property: an operation flag, notify text, modification time and
 * separate chat, audio and video details, kept intact by @Keep.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import androidx.annotation.Keep

@Keep
data class MuteProperty(
  val muteOperation: Boolean?,
  val notifyExt: String?,
  val modifyTime: Long?,
  val chat: MuteDetail?,
  val audio: MuteDetail?,
  val video: MuteDetail?
)
