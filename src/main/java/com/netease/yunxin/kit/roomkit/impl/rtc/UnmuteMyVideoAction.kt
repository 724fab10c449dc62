/*
 * Enables main-channel local video within the rtc_mute report step, stores getAndClearRtcError as
 * its result, then cancels the video mute sync job.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.corekit.report.IntervalEvent

internal class UnmuteMyVideoAction(
  private val event: IntervalEvent,
  private val impl: RtcControllerImpl
) {
  operator fun invoke() {
    event.beginStep("rtc_mute")
    impl.enableMainChannelLocalVideo()
    event.setResult(impl.getAndClearRtcError())
    impl.cancelSyncVideoMuteStateJob()
  }
}
