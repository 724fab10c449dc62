/*
 * Reports a member's video-ban change to one listener, with the ban duration and notify extra read
 * from the member's videoMute and the operator resolved through uid2members.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.VideoBanStateChange

internal class VideoBanStateNotifier(
  private val evt: MemberPropertyChangeEvent,
  private val roomContext: RoomContextImpl,
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    listener.onMemberVideoBanStateChanged(
      evt.source,
      (evt as VideoBanStateChange).newValue == true,
      evt.source.videoMute?.duration ?: 0L,
      evt.source.videoMute?.notifyExt,
      roomContext.roomData.uid2members[evt.operator]
    )
  }
}
