package com.netease.yunxin.kit.roomkit.impl.repository

/**
 * Body of starting or updating a room's live stream: title, layout (the value that RoomLiveInfo
 * holds), the watching password, the members shown in order, the extension config and ext.
 */
internal data class LiveRequest(
    val title: String,
    val liveLayout: Int,
    val password: String?,
    val userUuidList: List<String>,
    val extensionConfig: String?,
    val ext: String?
)
