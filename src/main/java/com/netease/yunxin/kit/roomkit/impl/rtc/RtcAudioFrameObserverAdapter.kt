package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.audio.NERtcAudioFrame
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver
import com.netease.yunxin.kit.roomkit.api.NERoomRtcAudioFrameObserver
import com.netease.yunxin.kit.roomkit.impl.model.RoomData

/**
 * The engine-side audio frame observer of a room: hands each raw frame to the room's
 * [NERoomRtcAudioFrameObserver]. Frames of one remote user are named by that member's uuid; frames
 * of an rtc uid that is no member of the room are dropped.
 */
internal class RtcAudioFrameObserverAdapter(
  private val observer: NERoomRtcAudioFrameObserver,
  private val roomData: RoomData
) : NERtcAudioFrameObserver {

  override fun onRecordFrame(audioFrame: NERtcAudioFrame) {
    observer.onRecordFrame(audioFrame)
  }

  override fun onPlaybackFrame(audioFrame: NERtcAudioFrame) {
    observer.onPlaybackFrame(audioFrame)
  }

  override fun onMixedAudioFrame(audioFrame: NERtcAudioFrame) {
    observer.onMixedAudioFrame(audioFrame)
  }

  override fun onPlaybackAudioFrameBeforeMixing(userId: Long, audioFrame: NERtcAudioFrame) {
    val userUuid = roomData.getMember(userId)?.uuid ?: return
    observer.onPlaybackAudioFrameBeforeMixing(userUuid, audioFrame)
  }
}
