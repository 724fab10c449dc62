/*
 * Change event carrying the old and new cloud record id strings.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class RoomCloudRecordChange(
  override val source: RoomData,
  override val oldValue: String?,
  override val newValue: String?
) : RoomInfoChangeEvent()
