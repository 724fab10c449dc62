/*
 * Result of creating a room, in which roomArchiveId is the only nullable field.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class CreateRoomResult(
  val roomName: String,
  val roomUuid: String,
  val roomArchiveId: String?,
  val config: CreateRoomResultConfig
)
