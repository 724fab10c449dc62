/*
 * Holds on/off switches for room features at creation, with RTC on by default and every other
 * feature off.
 */
package com.netease.yunxin.kit.roomkit.api.service

data class NECreateRoomOptions
/**
 * Code outside this module cannot call this constructor directly.
 */
internal constructor(
  /** 是否允许录制 */
  val enableRecord: Boolean = false,
  /** 是否允许开启直播 */
  val enableLive: Boolean = false,
  /** 是否开启RTC功能 默认开启 */
  val enableRtc: Boolean = true,
  /** 是否开启聊天室功能 */
  val enableChatroom: Boolean = false,
  /** 是否开启白板功能 */
  val enableWhiteboard: Boolean = false,
  /** 是否开启等候室功能 */
  val enableWaitingRoom: Boolean = false,
)
