/*
 * Change event for the room annotation flag, with old, new and operator.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class RoomAnnotationStateChange(
  override val source: RoomData,
  override val oldValue: Boolean,
  override val newValue: Boolean,
  val operator: String?
) : RoomInfoChangeEvent()
