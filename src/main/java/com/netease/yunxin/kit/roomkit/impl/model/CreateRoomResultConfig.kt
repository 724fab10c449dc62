/*
 * Config returned with a created room: a required sceneType plus resources, which default to
 * RoomResources().
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class CreateRoomResultConfig(
  val sceneType: String,
  val resource: RoomResources = RoomResources()
)
