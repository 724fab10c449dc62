/*
 * Member mute settings; all fields default to null, and modifyTime and notifyExt are mutable.
 */
package com.netease.yunxin.kit.roomkit.impl.model

data class MemberMuteInfo(
  val mute: Boolean? = null,
  val expireTime: Long? = null,
  val duration: Long? = null,
  val operatorUserUuid: String? = null,
  var modifyTime: Long? = null,
  var notifyExt: String? = null,
)
