package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The room's name changed from oldValue to newValue.
 */
internal class RoomNameChange(
  override val source: RoomData,
  override val oldValue: String,
  override val newValue: String
) : RoomInfoChangeEvent()
