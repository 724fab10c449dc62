/*
 * Change event pairing a room's previous and current waiting-room property, both required
 * non-null.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class RoomWaitingRoomStateChange(
    override val source: RoomData,
    override val oldValue: WaitingRoomProperty,
    override val newValue: WaitingRoomProperty
) :
    RoomInfoChangeEvent()
