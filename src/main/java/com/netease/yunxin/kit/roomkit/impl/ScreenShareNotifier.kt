/*
 * Tells one listener that a member started or stopped screen sharing, with the operator looked up
 * in uid2members; for the local member it first calls syncLocalScreenShareState.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.ScreenShareStateChange

internal class ScreenShareNotifier(
  private val evt: MemberPropertyChangeEvent,
  private val roomContext: RoomContextImpl,
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    // Unlike the audio path, this sync does not check the operator, so it also runs when the local
    // user made the change.
    if (evt.source.userUuid == roomContext.localMember.uuid) {
      roomContext.rtcController.syncLocalScreenShareState()
    }
    listener.onMemberScreenShareStateChanged(
      evt.source,
      (evt as ScreenShareStateChange).isSharing,
      roomContext.roomData.uid2members[evt.operator]
    )
  }
}
