/*
 * Change event carrying the room's old and new chat mute info.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class RoomChatBanStateChange(
  override val source: RoomData,
  override val oldValue: RoomMuteInfo?,
  override val newValue: RoomMuteInfo?
) : RoomInfoChangeEvent()
