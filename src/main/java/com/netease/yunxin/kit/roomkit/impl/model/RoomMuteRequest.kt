package com.netease.yunxin.kit.roomkit.impl.model

// mute room request
internal data class RoomMuteRequest(
    /* Whether to mute text chat  */
    val chat: Boolean?,

    /* Whether to mute video  */
    val video: Boolean?,

    /* Whether to mute audio  */
    val audio: Boolean?,

    /* Mute description  */
    val notifyExt: String?,
)
