package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Member property "states": whether the room service counts the member in the RTC channel and in
 * the chatroom. Unknown states are null.
 */
internal data class MemberStates(
  val isInRtcChannel: Boolean? = null,
  val isInChatroom: Boolean? = null
)
