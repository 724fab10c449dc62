/*
 * Holds a room's name, uuid, result config and optional ext as returned by an update.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class UpdateRoomInfoResult(
    val roomName: String,
    val roomUuid: String,
    val config: UpdateRoomResultConfig,
    val ext: String?
)
