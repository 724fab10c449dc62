/*
 * Flags which room resources are requested; only rtc is on by default.
 */
package com.netease.yunxin.kit.roomkit.impl.model

data class RoomResources(
  val record: Boolean = false,
  val live: Boolean = false,
  val rtc: Boolean = true,
  val chatroom: Boolean = false,
  val whiteboard: Boolean = false,
  val seat: Boolean = false,
  val waitingRoom: Boolean = false
)
