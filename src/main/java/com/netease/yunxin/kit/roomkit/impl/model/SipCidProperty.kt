package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Room property "sip": the channel id SIP calls join.
 */
internal data class SipCidProperty(
  val sipCid: String?
)
