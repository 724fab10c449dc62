package com.netease.yunxin.kit.roomkit.impl.model

/**
 * A pass-through message (cmd 98, 99 or one of the message channel ranges). data is the JSON
 * "data" value as Gson reads it without a type: a Map for an object, a String, a Double, etc.
 */
data class CustomMessageEvent(
  override val appKey: String?,
  override val roomUuid: String?,
  override val cmd: Int,
  val data: Any?
) : RoomEvent
