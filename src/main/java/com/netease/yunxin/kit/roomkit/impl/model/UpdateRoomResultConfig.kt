/*
 * Pairs a scene type with room resources, using a default-constructed RoomResources when none is
 * given.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class UpdateRoomResultConfig(
    val sceneType: String,
    val resource: RoomResources = RoomResources()
)
