/*
 * Change event carrying a room's old and new video mute info, either possibly null.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class RoomVideoBanStateChange(
    override val source: RoomData,
    override val oldValue: RoomMuteInfo?,
    override val newValue: RoomMuteInfo?
) :
    RoomInfoChangeEvent()
