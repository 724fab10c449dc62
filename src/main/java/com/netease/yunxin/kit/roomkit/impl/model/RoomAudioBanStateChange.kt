/*
 * Change event carrying the room's old and new audio mute info.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class RoomAudioBanStateChange(
  override val source: RoomData,
  override val oldValue: RoomMuteInfo?,
  override val newValue: RoomMuteInfo?
) : RoomInfoChangeEvent()
