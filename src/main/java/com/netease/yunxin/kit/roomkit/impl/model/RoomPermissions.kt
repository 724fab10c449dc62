/*
 * Groups a room's permission properties and permission actions into one value.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class RoomPermissions(
    val properties: PermissionsRoomProperties,
    val actions: PermissionsRoomActions
)
