/*
 * Carries an optional new room name and ext string for a room update request.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class UpdateRoomInfoRequest(
    val roomName: String? = null,
    val ext: String? = null
)
