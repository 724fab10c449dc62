/*
 * Change event for the room blacklist flag; isBlacklistEnabled simply returns newValue.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class RoomBlacklistStateChange(
  override val source: RoomData,
  override val oldValue: Boolean,
  override val newValue: Boolean
) : RoomInfoChangeEvent() {

  val isBlacklistEnabled: Boolean
    get() = newValue
}
