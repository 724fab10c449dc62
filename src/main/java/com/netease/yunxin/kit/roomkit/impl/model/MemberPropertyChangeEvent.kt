package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.impl.utils.PropertyChangeEvent

/**
 * A change of one state of a room member, sent by the member to its listeners. timestamp is the
 * time of the change when known.
 */
internal abstract class MemberPropertyChangeEvent(val timestamp: Long? = null) : PropertyChangeEvent {

  /** The member whose state changed, as it stands after the change. */
  abstract override val source: RoomMemberImpl

  override fun toString(): String {
    return "${javaClass.simpleName}(${source.userUuid}, ${source.name}, $oldValue -> $newValue)"
  }
}
