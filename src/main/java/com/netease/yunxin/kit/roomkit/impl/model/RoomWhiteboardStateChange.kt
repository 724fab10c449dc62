package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The member sharing the whiteboard changed; null means nobody shares it.
 */
internal class RoomWhiteboardStateChange(
  override val source: RoomData,
  override val oldValue: RoomMemberImpl?,
  override val newValue: RoomMemberImpl?
) : RoomInfoChangeEvent()
