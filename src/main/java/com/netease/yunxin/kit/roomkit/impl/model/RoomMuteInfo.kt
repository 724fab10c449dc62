/*
 * Carries an optional mute flag with its operator, all fields defaulting to null.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class RoomMuteInfo(
  val mute: Boolean? = null,
  val operatorUserUuid: String? = null,
  var modifyTime: Long? = null,
  var notifyExt: String? = null,
)
