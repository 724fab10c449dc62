/*
 * Hands a member's new ext value, taken from a MemberExtChange event, to one listener along with
 * the member that raised the event.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.MemberExtChange
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent

internal class ExtChangeNotifier(
  private val evt: MemberPropertyChangeEvent,
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    listener.onMemberExtChanged(evt.source, (evt as MemberExtChange).newValue)
  }
}
