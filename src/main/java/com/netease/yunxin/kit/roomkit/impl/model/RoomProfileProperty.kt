package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Room property "roomProfile": value is the room profile the room was created with.
 */
internal data class RoomProfileProperty(
  val value: String?
)
