package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The room was locked (newValue true) or unlocked.
 */
internal class RoomLockStateChange(
  override val source: RoomData,
  override val oldValue: Boolean,
  override val newValue: Boolean
) : RoomInfoChangeEvent()
