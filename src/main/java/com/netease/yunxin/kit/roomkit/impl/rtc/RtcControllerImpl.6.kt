package com.netease.yunxin.kit.roomkit.impl.rtc

import android.content.Intent
import android.media.projection.MediaProjection
import com.netease.lava.api.IVideoRender
import com.netease.lava.nertc.sdk.video.NERtcEncodeConfig
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig
import com.netease.yunxin.kit.common.utils.toLongOrNull
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomRtcController
import com.netease.yunxin.kit.roomkit.api.view.NERoomVideoView
import com.netease.yunxin.kit.roomkit.impl.ApiEventCallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt
import com.netease.yunxin.kit.roomkit.impl.IDestroyable
import com.netease.yunxin.kit.roomkit.impl.model.LocalRoomMemberImpl
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.onFailure
import com.netease.yunxin.kit.roomkit.impl.model.onSuccess
import com.netease.yunxin.kit.roomkit.impl.repository.RoomRepository
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

class RtcControllerImpl(
  internal val roomData: RoomData,
  internal val retrofitRoomService: RoomRepository,
  private val roomApiReporter: InRoomReporter,
  internal val rtcUid: String,
  internal val roomUuid: String,
  internal val userUuid: String,
  private val myself: LocalRoomMemberImpl
) : PreviewControllerImpl(), NERoomRtcController, IDestroyable {

  private var audioEnabled = false

  override fun enableLoopbackRecording(
    enable: Boolean,
    mediaProjectionResultIntent: Intent?,
    mediaProjectionCallback: MediaProjection.Callback?
  ): Int {
    RoomLog.api("RtcControllerImpl", "enableLoopbackRecording: enable=$enable")
    val apiEvent = ApiEvent("enableLoopbackRecording")
    apiEvent.addParam("enable", enable)
    // Loopback capture needs local audio on the main channel, so it is switched on first; if
    // audioEnabled is still false afterwards, the call fails with -1 and reports the event without
    // touching RTC loopback. Disabling skips this check.
    if (enable) {
      //check whether local audio is available
      enableMainChannelLocalAudio()
      if (!audioEnabled) {
        RoomLog.i("RtcControllerImpl", "enable local audio failed for loopback recording")
        apiEvent.setResult(-1)
        roomApiReporter.reportEvent(apiEvent)
        return -1
      }
    }

    val result = rtcRepository.enableLoopbackRecording(
        enable,
        mediaProjectionResultIntent,
        mediaProjectionCallback
    ).handleResult()
    RoomLog.i("RtcControllerImpl", "enableLoopbackRecording: enable=$enable, result=$result")
    // Audio publishing for audio share only follows the requested state once the RTC call returned
    // 0, so a failed enable or disable leaves it unchanged.
    if (result == 0) {
      setEnableAudioPubForAudioShare(enable)
    }
    apiEvent.setResult(result)
    roomApiReporter.reportEvent(apiEvent)
    return result
  }

  internal fun adjustLoopBackRecordingSignalVolume(volume: Int): Int {
    RoomLog.i("RtcControllerImpl", "adjustLoopBackRecordingSignalVolume: volume=$volume")
    return rtcRepository.adjustLoopBackRecordingSignalVolume(volume).handleResult()
  }

  override fun startScreenShare(
    screenShareResultData: Intent,
    mediaProjectionCallback: MediaProjection.Callback,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api("RtcControllerImpl", "startLocalScreenShare")
    launch {
      val callbackImpl = ApiEventCallback(roomApiReporter, ApiEvent("startScreenShare"), callback)
      // Without an RTC channel there is nothing to capture into, so this fails with -1 before any
      // server request is sent.
      if (!myself.isInRtcChannelOnClientSide) {
        with(CallbackExt) {
          callbackImpl.onResult(
              -1,
              "Not in rtc channel"
          )
        }
        return@launch
      }
      // When the local role carries no screen parameters, the capture runs with the default
      // NERtcScreenConfig values.
      val screenConfig = NERtcScreenConfig()
      roomData.localMember.role.params?.screen?.let {
        screenConfig.videoProfile = RtcUtils.getRtcVideoProfile(it.videoProfile)
        screenConfig.frameRate = RtcUtils.getRtcVideoFrameRate(it.fps)
        screenConfig.contentPrefer = NERtcScreenConfig.NERtcSubStreamContentPrefer.CONTENT_PREFER_MOTION
        screenConfig.degradationPrefer = NERtcEncodeConfig.NERtcDegradationPreference.DEGRADATION_MAINTAIN_QUALITY
      }
      // The server-side "subVideo" stream is set before local capture starts; on a server failure
      // capture never starts and its code and message go to the callback.
      val result = retrofitRoomService.updateMemberStream(
              roomUuid,
              userUuid,
              "subVideo",
              mapOf("value" to 1)
      )
      result.onSuccess {
        val code = rtcRepository.startScreenCapture(
                screenConfig,
                screenShareResultData,
                mediaProjectionCallback
        ).handleResult()
        // The callback gets the RTC capture code, so a server success can still end in a non-zero
        // result.
        callbackImpl.onResult(code, null, null)
      }.onFailure { code, msg ->
        callbackImpl.onResult(code, msg, null)
      }
    }
  }

  override fun stopScreenShare(callback: NECallback<Unit>?) {
    RoomLog.api("RtcControllerImpl", "stopLocalScreenShare")
    val apiEvent = ApiEvent("stopScreenShare")
    val callbackImpl = ApiEventCallback(roomApiReporter, apiEvent, callback)
    launch(callbackImpl) {
      // With no local share, -1 is returned without contacting the server.
      val result = if (roomData.localMember.isSharingScreen.not()) {
        NEResult<Unit>(-1, null, "Local member is not sharing screen")
      } else {
        val result = retrofitRoomService.deleteMemberStream(
                roomUuid,
                userUuid,
                "subVideo"
        )
        RoomLog.i("RtcControllerImpl", "stopLocalScreenShare: ${result.toShortString()}")
        // Local capture stops only after the server removed the stream; on failure capture keeps
        // running and the error is returned.
        result.onSuccess { rtcRepository.stopScreenCapture() }
      }
      result
    }
  }

  /**
   * Stops local capture whenever room data says the local member is not sharing, bringing capture
   * in line with the room state.
   */
  internal fun syncLocalScreenShareState() {
    if (!roomData.localMember.isSharingScreen) {
      rtcRepository.stopScreenCapture()
    }
  }

  override fun stopMemberScreenShare(userUuid: String, callback: NECallback<Unit>?) {
    RoomLog.api("RtcControllerImpl", "stopMemberScreenShare: userUuid=$userUuid")
    launch(callback) {
      val member = roomData.uid2members[userUuid]
      // An unknown member and a member who is not sharing both give -1 without a request. Only the
      // server stream is removed here; no local capture is touched.
      val result = if (member == null || !member.isSharingScreen) {
        NEResult<Unit>(-1, null, "User($userUuid) is not sharing screen")
      } else {
        val result = retrofitRoomService.deleteMemberStream(
                roomUuid,
                userUuid,
                "subVideo"
        )
        RoomLog.i("RtcControllerImpl", "stopMemberScreenShare: user=$userUuid, result=${result.toShortString()}")
        result
      }
      result
    }
  }

  override fun subscribeRemoteAudioSubStream(userUuid: String): Int {
    RoomLog.api("RtcControllerImpl", "subscribeRemoteAudioSubStream: userUuid=$userUuid")
    val apiEvent = ApiEvent("subscribeRemoteAudioSubStream")
    apiEvent.addParam("userUuid", userUuid)
    // An unknown member or an rtcUid that is not a number returns -1 at once, and no event is
    // reported. The same lookup guards the other per-member calls below.
    val rtcUid = roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
        ?: return -1
    val result = rtcRepository.subscribeRemoteAudioSubStream(rtcUid, true)
    // The event records the raw RTC result, while the caller gets the value after handleResult().
    apiEvent.setResult(result)
    roomApiReporter.reportEvent(apiEvent)
    return result.handleResult()
  }

  override fun unsubscribeRemoteAudioSubStream(userUuid: String): Int {
    RoomLog.api("RtcControllerImpl", "unsubscribeRemoteAudioSubStream: userUuid=$userUuid")
    val apiEvent = ApiEvent("unsubscribeRemoteAudioSubStream")
    apiEvent.addParam("userUuid", userUuid)
    val rtcUid = roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
        ?: return -1
    val result = rtcRepository.subscribeRemoteAudioSubStream(rtcUid, false)
    apiEvent.setResult(result)
    roomApiReporter.reportEvent(apiEvent)
    return result.handleResult()
  }

  override fun subscribeRemoteVideoSubStream(userUuid: String): Int {
    RoomLog.api("RtcControllerImpl", "subscribeRemoteSubStreamVideo: userUuid=$userUuid")
    val apiEvent = ApiEvent("subscribeRemoteVideoSubStream")
    apiEvent.addParam("userUuid", userUuid)
    val rtcUid = roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
        ?: return -1
    val result = rtcRepository.subscribeRemoteSubStreamVideo(rtcUid, true)
    apiEvent.setResult(result)
    roomApiReporter.reportEvent(apiEvent)
    return result.handleResult()
  }

  override fun unsubscribeRemoteVideoSubStream(userUuid: String): Int {
    RoomLog.api("RtcControllerImpl", "unsubscribeRemoteSubStreamVideo: userUuid=$userUuid")

    val apiEvent = ApiEvent("unsubscribeRemoteVideoSubStream")
    apiEvent.addParam("userUuid", userUuid)
    val rtcUid = roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
        ?: return -1
    val result = rtcRepository.subscribeRemoteSubStreamVideo(rtcUid, false)
    apiEvent.setResult(result)
    roomApiReporter.reportEvent(apiEvent)
    return result.handleResult()
  }

  override fun setupLocalVideoRender(videoRender: IVideoRender?): Int {
    RoomLog.api("RtcControllerImpl", "setupLocalVideoRender: videoRender=$videoRender")
    // Unlike the remote setups, this call reports no API event.
    return rtcRepository.setupLocalVideoCanvas(videoRender).handleResult()
  }

  override fun setupRemoteVideoCanvas(videoView: NERoomVideoView?, userUuid: String): Int {
    RoomLog.api("RtcControllerImpl", "setupRemoteVideoCanvas，userUuid:$userUuid")
    val apiEvent = ApiEvent("setupRemoteVideoCanvas")
    apiEvent.addParam("userUuid", userUuid)
    val rtcUid = roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
        ?: return -1
    val result = rtcRepository.setupRemoteVideoCanvas(videoView?.rtcVideoView, rtcUid)
    apiEvent.setResult(result)
    roomApiReporter.reportEvent(apiEvent)
    return result.handleResult()
  }

  override fun setupRemoteVideoRender(videoRender: IVideoRender?, userUuid: String): Int {
    RoomLog.api("RtcControllerImpl", "setupRemoteVideoRender: videoRender=$videoRender, userUuid=$userUuid")
    // This render setup is reported under the same event name as setupRemoteVideoCanvas.
    val apiEvent = ApiEvent("setupRemoteVideoCanvas")
    apiEvent.addParam("userUuid", userUuid)
    val rtcUid = roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
        ?: return -1
    val result = rtcRepository.setupRemoteVideoCanvas(videoRender, rtcUid)
    apiEvent.setResult(result)
    roomApiReporter.reportEvent(apiEvent)
    return result.handleResult()
  }

}
