package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomRtcController
import com.netease.yunxin.kit.roomkit.impl.ApiEventCallback
import com.netease.yunxin.kit.roomkit.impl.IDestroyable
import com.netease.yunxin.kit.roomkit.impl.setResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.onSuccess
import com.netease.yunxin.kit.roomkit.impl.repository.RoomRepository
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.utils.RoomReporter
import kotlinx.coroutines.Job

internal class RtcControllerImpl(
  private val agentUser: String?,
  val roomData: RoomData,
  val retrofitRoomService: RoomRepository,
  private val roomApiReporter: InRoomReporter,
  val roomUuid: String,
  val userUuid: String
) : PreviewControllerImpl(), NERoomRtcController, IDestroyable {

  private var syncVideoMuteStateJob: Job? = null

  override fun unmuteMemberAudio(userUuid: String, callback: NECallback<in Unit>) {
    RoomLog.api("RtcControllerImpl", "unmuteMemberAudio: user=$userUuid")
    launch(callback) {
      retrofitRoomService.updateMemberStream(roomUuid, userUuid, "audio", mapOf("value" to 1))
        .also {
          RoomLog.i("RtcControllerImpl", "unmuteMemberAudio: user=$userUuid, result=${it.toShortString()}")
        }
    }
  }

  override fun muteMemberVideo(userUuid: String, callback: NECallback<in Unit>) {
    RoomLog.api("RtcControllerImpl", "muteMemberVideo: user=$userUuid")
    launch(callback) {
      retrofitRoomService.deleteMemberStream(roomUuid, userUuid, "video")
        .also { RoomLog.i("RtcControllerImpl", "muteMemberVideo: user=$userUuid, result=${it.toShortString()}") }
    }
  }

  override fun unmuteMemberVideo(userUuid: String, callback: NECallback<in Unit>) {
    RoomLog.api("RtcControllerImpl", "unmuteMemberVideo: user=$userUuid")
    launch(callback) {
      retrofitRoomService.updateMemberStream(roomUuid, userUuid, "video", mapOf("value" to 1))
        .also {
          RoomLog.i("RtcControllerImpl", "unmuteMemberVideo: user=$userUuid, result=${it.toShortString()}")
        }
    }
  }

  override fun muteMyVideo(callback: NECallback<in Unit>) {
    RoomLog.api("RtcControllerImpl", "muteMyVideo")
    muteMyVideoInner(true, callback)
  }

  private fun muteMyVideoInner(needSyncToRemote: Boolean, callback: NECallback<in Unit>) {
    //     mute local
    //     video mute state locally sync
    //     mute remote
    //     report
    if (agentUser != null) {
      launch(callback) {
        retrofitRoomService.deleteMemberStream(roomUuid, agentUser, "video", 0).also {
          RoomLog.i("RtcControllerImpl", "muteVideoAsAgent: result=${it.toShortString()}")
        }
      }
      return
    }
    launch {
      val event = ApiEvent("muteMyVideo")
      val apiCallback = ApiEventCallback(roomApiReporter, event, callback)
      checkInRtcChannelOrThrow()
      // The local flag is cleared before the RTC call and stays false even if that call reports an
      // error.
      roomData.localMember.isVideoOn = false
      val opeEvent = newMuteAVEvent("video", true)
      opeEvent.beginStep("rtc_mute")
      disableMainChannelLocalVideo()
      // The RTC error is recorded on the step, but the mute still goes ahead.
      opeEvent.currentStep()?.setResult(getAndClearRtcError())
      // Only one video mute sync job is kept in syncVideoMuteStateJob, so any earlier one is
      // handled here before a new one is stored.
      cancelSyncVideoMuteStateJob()
      // When false, only the local side is muted, and the server stream is left as it was.
      if (needSyncToRemote) {
        opeEvent.beginStep("server_mute")
        // Each self mute or unmute takes the next sequence number and sends it with the request.
        val sn = getNextVideoActionSequence()
        syncVideoMuteStateJob = launchSyncMuteStateJob("video mute", opeEvent) {
          retrofitRoomService.deleteMemberStream(roomUuid, userUuid, "video", sn)
            .also { RoomLog.i("RtcControllerImpl", "muteMyVideo: ${it.toShortString()}") }
        }
      }
      // Success is posted without waiting for the server sync job, so a server failure does not
      // reach this callback.
      post {
        apiCallback.onSuccess(null)
      }
    }
  }

  internal fun invokeMuteMyVideoInner(needSyncToRemote: Boolean, callback: NECallback<in Unit>) =
    muteMyVideoInner(needSyncToRemote, callback)

  override fun unmuteMyVideo(callback: NECallback<in Unit>) {
    RoomLog.api("RtcControllerImpl", "unmuteMyVideo")
    if (agentUser != null) {
      launch(callback) {
        retrofitRoomService.updateMemberStream(roomUuid, agentUser, "video", mapOf("value" to 1), 0)
          .also { RoomLog.i("RtcControllerImpl", "unmuteVideoAsAgent: result=${it.toShortString()}") }
      }
      return
    }
    val event = ApiEvent("unmuteMyVideo")
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      checkInRtcChannelOrThrow()
      // The server is updated first; the local video is only enabled once that succeeds
      val opeEvent = newMuteAVEvent("video", false)
      opeEvent.beginStep("server_mute")
      val sn = getNextVideoActionSequence()
      // If this fails, the local video stays off and isVideoOn is left unchanged.
      retrofitRoomService.updateMemberStream(roomUuid, userUuid, "video", mapOf("value" to 1), sn)
        .also {
          opeEvent.currentStep()?.setResult(it)
        }.also {
          RoomLog.i("RtcControllerImpl", "unmuteMyVideo: ${it.toShortString()}")
        }.onSuccess {
          opeEvent.beginStep("rtc_unmute")
          enableMainChannelLocalVideo()
          roomData.localMember.isVideoOn = true
          opeEvent.currentStep()?.setResult(getAndClearRtcError())
        }.also {
          // The event is reported whether the server call succeeded or failed.
          RoomReporter.reportEvent(opeEvent)
        }
    }
  }

  override fun pauseLocalVideoCapture(): Int {
    RoomLog.api("RtcControllerImpl", "pauseLocalVideoCapture")
    val event = ApiEvent("pauseLocalVideoCapture")
    // This only mutes the local stream in the RTC layer; isVideoOn and the server state are not
    // touched.
    val videoMute = getRtcRepository().muteLocalVideoStream(true)
    event.setResult(videoMute)
    roomApiReporter.reportEvent(event)
    return handleResult(videoMute)
  }

  override fun resumeLocalVideoCapture(): Int {
    RoomLog.api("RtcControllerImpl", "resumeLocalVideoCapture")
    val event = ApiEvent("resumeLocalVideoCapture")
    val videoMute = getRtcRepository().muteLocalVideoStream(false)
    event.setResult(videoMute)
    roomApiReporter.reportEvent(event)
    return handleResult(videoMute)
  }

  /**
   * Reapplies isAudioOn to the RTC engine; muting also sets the recording volume to 0, so it is
   * restored on unmute.
   */
  internal fun syncLocalAudioMuteState() {
    RoomLog.i("RtcControllerImpl", "syncLocalAudioMuteState")
    if (roomData.localMember.isAudioOn.not()) {
      setEnableAudioPubForMicrophone(false)
      getRtcRepository().adjustRecordingSignalVolume(0)
    } else {
      enableMainChannelLocalAudio()
      setEnableAudioPubForMicrophone(true)
      restoreRecordingSignalVolume()
    }
  }

  /**
   * Reapplies isVideoOn to the RTC engine without any server call.
   */
  internal fun syncLocalVideoMuteState() {
    RoomLog.i("RtcControllerImpl", "syncLocalVideoMuteState")
    if (roomData.localMember.isVideoOn.not()) {
      disableMainChannelLocalVideo()
    } else {
      enableMainChannelLocalVideo()
    }
  }
}
