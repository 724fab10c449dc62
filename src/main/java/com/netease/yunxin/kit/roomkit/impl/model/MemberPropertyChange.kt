package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The member's custom properties changed: all of them before and after, and in detail what was
 * added, updated and removed (internal keys left out).
 */
internal class MemberPropertyChange(
  override val source: RoomMemberImpl,
  override val oldValue: Map<String, NERoomPropertyValue>,
  override val newValue: Map<String, NERoomPropertyValue>,
  val detail: PropertyChangeDetail
) : MemberPropertyChangeEvent() {
  override fun toString(): String {
    return "${javaClass.simpleName}(${source.userUuid}, ${source.name}, $detail)"
  }
}
