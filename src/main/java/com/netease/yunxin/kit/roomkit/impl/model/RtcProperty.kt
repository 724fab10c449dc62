package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Room property "rtc": the name of the room's RTC channel.
 */
internal data class RtcProperty(
  val channelName: String?
)
