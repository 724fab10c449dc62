/*
 * Tells one listener that a member's audio mute changed. When that member is the local user, it
 * first reports the new state through reportAVStateChanged, and may first call
 * syncLocalAudioMuteState.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.AudioStateChange
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent

internal class AudioMuteNotifier(
  private val evt: MemberPropertyChangeEvent,
  private val roomContext: RoomContextImpl,
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    if (evt.source.userUuid == roomContext.localUserUuid) {
      // The sync runs only when someone other than the local user changed the local mute state.
      if ((evt as AudioStateChange).operator != roomContext.localUserUuid) {
        roomContext.rtcController.syncLocalAudioMuteState()
      }
      // These local steps run on each invoke call, always before the listener callback.
      roomContext.reportAVStateChanged("audio", evt.isMute)
    }
    listener.onMemberAudioMuteChanged(
      evt.source,
      (evt as AudioStateChange).isMute,
      roomContext.roomData.uid2members[evt.operator]
    )
  }
}
