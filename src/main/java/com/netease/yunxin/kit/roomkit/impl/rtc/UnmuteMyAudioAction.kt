/*
 * Unmutes local audio on the controller within the rtc_mute report step, stores
 * getAndClearRtcError as the step result, then cancels the audio mute sync job.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.corekit.report.IntervalEvent

internal class UnmuteMyAudioAction(
  private val event: IntervalEvent,
  private val enableMediaPub: Boolean,
  private val impl: RtcControllerImpl
) {
  operator fun invoke() {
    event.beginStep("rtc_mute")
    if (enableMediaPub) {
      impl.enableMainChannelLocalAudio()
    }
    // Recording volume is restored only while audio is connected, whatever enableMediaPub is.
    if (impl.roomData.localMember.isAudioConnected) {
      impl.restoreRecordingSignalVolume()
    }
    impl.enableAudioPubForMicrophone = enableMediaPub
    event.setResult(impl.getAndClearRtcError())
    impl.cancelSyncAudioMuteStateJob()
  }
}
