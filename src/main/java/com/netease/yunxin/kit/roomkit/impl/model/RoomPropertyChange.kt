package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The room's custom properties changed: all of them before and after, and in detail what was
 * added, updated and removed (internal keys left out).
 */
internal class RoomPropertyChange(
  override val source: RoomData,
  override val oldValue: Map<String, NERoomPropertyValue>,
  override val newValue: Map<String, NERoomPropertyValue>,
  val detail: PropertyChangeDetail
) : RoomInfoChangeEvent()
