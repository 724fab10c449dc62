/*
 * Runs once the video sub stream is added: starts engine screen capture with the given config,
 * projection intent and callback, then logs the config and result. A result of 0 reports success
 * to the event callback; any other code is reported as an error and capture is stopped.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import android.content.Intent
import android.media.projection.MediaProjection

import com.netease.lava.nertc.sdk.video.NERtcScreenConfig
import com.netease.yunxin.kit.roomkit.impl.ApiEventCallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class StartScreenShareAction(
  private val impl: RtcControllerImpl,
  private val neRtcScreenConfig: NERtcScreenConfig,
  private val screenShareResultData: Intent,
  private val mediaProjectionCallback: MediaProjection.Callback,
  private val eventCallback: ApiEventCallback<Unit>
) {
  operator fun invoke() {
    RoomLog.i("RtcControllerImpl", "add video sub stream success")
    val startResult =
      impl.rtcRepository.startScreenCapture(
        neRtcScreenConfig, screenShareResultData, mediaProjectionCallback)
    RoomLog.i(
      "RtcControllerImpl",
      "startScreenCaptureInner: config=$neRtcScreenConfig, result=$startResult")

    if (startResult == 0) {
      CallbackExt.successWith(eventCallback, Unit)
    } else {
      CallbackExt.onResult(eventCallback, startResult, "engine start screen share error")
      // Capture is stopped only after the failure is reported, so the callback receives the
      // engine's own code first.
      impl.rtcRepository.stopScreenCapture()
    }
  }
}
