/*
 * Plain holder of ten capability flags; RoomTemplateResult reads it from the JSON field named
 * resource.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class RoomSupportedFeatures(
    val rtc: Boolean,
    val chatroom: Boolean,
    val live: Boolean,
    val whiteboard: Boolean,
    val record: Boolean,
    val seat: Boolean,
    val waitingRoom: Boolean,
    val sipInvite: Boolean,
    val appInvite: Boolean,
    val annotation: Boolean
)
