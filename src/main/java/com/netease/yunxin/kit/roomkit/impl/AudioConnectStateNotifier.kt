/*
 * Passes a member's audio-connect change (the event's source and its new value) to one listener;
 * evt must be an AudioConnectedChange or the cast throws.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.AudioConnectedChange
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent

internal class AudioConnectStateNotifier(
  private val evt: MemberPropertyChangeEvent,
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    listener.onMemberAudioConnectStateChanged(
      evt.source,
      (evt as AudioConnectedChange).newValue
    )
  }
}
