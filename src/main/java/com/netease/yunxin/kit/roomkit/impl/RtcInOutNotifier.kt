/*
 * Turns a member's RTC channel join or leave event into the matching join or leave callback on one
 * listener.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.RtcInOutStateChange

internal class RtcInOutNotifier(
  private val evt: MemberPropertyChangeEvent,
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    // evt must be an RtcInOutStateChange; the single source member is wrapped in a one-element
    // list.
    if ((evt as RtcInOutStateChange).isJoined) {
      listener.onMemberJoinRtcChannel(listOf(evt.source))
    } else {
      listener.onMemberLeaveRtcChannel(listOf(evt.source))
    }
  }
}
