/*
 * Carries a room's remaining seconds before and after a renewal.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class RoomRemainingSecondsRenew(
  override val source: RoomData,
  override val oldValue: Long,
  override val newValue: Long
) : RoomInfoChangeEvent()
