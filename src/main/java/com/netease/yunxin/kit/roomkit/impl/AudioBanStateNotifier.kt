/*
 * Reports a member's audio-ban change to one listener, with the ban duration and notify extra read
 * from the member's audioMute and the operator resolved through uid2members.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.AudioBanStateChange
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent

internal class AudioBanStateNotifier(
  private val evt: MemberPropertyChangeEvent,
  private val roomContext: RoomContextImpl,
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    listener.onMemberAudioBanStateChanged(
      evt.source,
      (evt as AudioBanStateChange).newValue == true,
      evt.source.audioMute?.duration ?: 0L,
      evt.source.audioMute?.notifyExt,
      roomContext.roomData.uid2members[evt.operator]
    )
  }
}
