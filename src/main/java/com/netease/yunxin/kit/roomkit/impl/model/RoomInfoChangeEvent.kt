/*
 * Sealed base for room information changes, narrowing the event source to RoomData.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.impl.utils.PropertyChangeEvent

internal sealed class RoomInfoChangeEvent : PropertyChangeEvent {

  abstract override val source: RoomData

  override fun toString(): String {
    // javaClass.simpleName gives the concrete subclass name, so every subclass shares this format.
    return javaClass.simpleName +
      "(${source.roomUuid}, ${source.roomName}, ${source.roomExt}, $oldValue -> $newValue)"
  }
}
