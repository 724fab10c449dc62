package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.api.IVideoRender
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam
import com.netease.lava.nertc.sdk.channel.NERtcChannel
import com.netease.yunxin.kit.common.utils.toLongOrNull
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomKit
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.api.NERoomRtcController
import com.netease.yunxin.kit.roomkit.api.NERoomVideoFrame
import com.netease.yunxin.kit.roomkit.api.model.NEAudioDumpType
import com.netease.yunxin.kit.roomkit.api.model.NEVideoStreamType
import com.netease.yunxin.kit.roomkit.api.service.NERoomService
import com.netease.yunxin.kit.roomkit.api.view.NERoomVideoView
import com.netease.yunxin.kit.roomkit.impl.IDestroyable
import com.netease.yunxin.kit.roomkit.impl.RoomContextImpl
import com.netease.yunxin.kit.roomkit.impl.model.PermissionStreams
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberImpl
import com.netease.yunxin.kit.roomkit.impl.model.RoomTemplateResult
import com.netease.yunxin.kit.roomkit.impl.model.onFailure
import com.netease.yunxin.kit.roomkit.impl.model.onSuccessWithData
import com.netease.yunxin.kit.roomkit.impl.repository.RtcRepository
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

class RtcControllerImpl(
  private val templateResult: RoomTemplateResult,
  private val roomData: RoomData,
  private val retrofitRtcService: RtcRepository,
  private val roomApiReporter: InRoomReporter,
  private val rtcUid: String,
  private val roomUuid: String,
) : PreviewControllerImpl(), NERoomRtcController, IDestroyable {

  /**
   * Sub channels keyed by channel name; any name not present here makes invokeSubChannelApi return
   * -1.
   */
  private val myRtcSubChannels = HashMap<String, NERtcChannelItem>()

  override fun setupRemoteVideoSubStreamCanvas(videoView: NERoomVideoView?, userUuid: String): Int {
    RoomLog.api("RtcControllerImpl", "setupRemoteSubStreamVideoCanvas,uid:$userUuid")
    // Returns -1 without touching the RTC engine when the user is not a room member or their
    // rtcUid is not numeric.
    val uid = (roomData.uid2members[userUuid] as RoomMemberImpl?)?.rtcUid?.toLongOrNull()
      ?: return -1
    return rtcRepository
      .setupRemoteSubStreamVideoCanvas(videoView?.rtcVideoView, uid)
      .handleResult()
  }

  override fun setupRemoteVideoSubStreamRender(
    videoRender: IVideoRender?,
    userUuid: String,
  ): Int {
    RoomLog.api("RtcControllerImpl", "setupRemoteSubStreamVideoRender: videoRender=$videoRender, userUuid=$userUuid")
    // Same lookup rule as the main-stream canvas: unknown member or non-numeric rtcUid gives -1.
    val uid = (roomData.uid2members[userUuid] as RoomMemberImpl?)?.rtcUid?.toLongOrNull()
      ?: return -1
    return rtcRepository
      .setupRemoteSubStreamVideoCanvas(videoRender, uid)
      .handleResult()
  }

  override fun adjustUserPlaybackSignalVolume(userUuid: String, volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "adjustUserPlaybackSignalVolume,uid:$userUuid")
    // An unresolved user gives -1, and the volume is passed through unchanged.
    val rtcUid = (roomData.uid2members[userUuid] as RoomMemberImpl?)?.rtcUid?.toLongOrNull()
      ?: return -1
    return rtcRepository.adjustUserPlaybackSignalVolume(rtcUid, volume).handleResult()
  }

  override fun startChannelMediaRelay(callback: NECallback<Unit>?) {
    RoomLog.api("RtcControllerImpl", "startChannelMediaRelay")
    launch {
      retrofitRtcService
        .joinRtcChannel(roomUuid)
        .onSuccessWithData { rtcToken: String ->
          callback?.onSuccess(Unit)
          // The success callback fires once the token arrives, before the relay is started, so the
          // result of startChannelMediaRelay never reaches the caller.
          rtcRepository.startChannelMediaRelay(
            ChannelMediaRelayConfiguration(rtcToken, roomUuid, rtcUid.toLongOrNull() ?: 0L)
          )
        }
        .onFailure { code, msg ->
          RoomLog.e("RtcControllerImpl", "channelMediaRelay error code: $code , msg: $msg")
          // Only a failed token request reaches onError; relay start errors are never reported
          // through the callback.
          callback?.onError(code, msg, null)
        }
    }
  }

  override fun stopChannelMediaRelay(): Int {
    RoomLog.api("RtcControllerImpl", "stopChannelMediaRelay")
    return rtcRepository.stopChannelMediaRelay().handleResult()
  }

  override fun pushExternalVideoFrame(frame: NERoomVideoFrame): Int {
    // The boolean from the repository maps to 0 on success and -1 on failure, matching the other
    // Int results.
    return if (rtcRepository.pushExternalVideoFrame(frame)) 0 else -1
  }

  override fun setExternalVideoSource(enable: Boolean): Int {
    RoomLog.api("RtcControllerImpl", "setExternalVideoSource")
    return rtcRepository.setExternalVideoSource(enable).handleResult()
  }

  override fun subscribeRemoteVideoStream(userUuid: String, streamType: NEVideoStreamType): Int {
    RoomLog.api("RtcControllerImpl", "subscribeRemoteVideoStream: userUuid=$userUuid, streamType=$streamType")
    val apiEvent = ApiEvent("subscribeRemoteVideoStream")
    apiEvent.addParam("userUuid", userUuid)
    apiEvent.addParam("streamType", streamType)
    // The api event is reported only when the uid resolves; an unknown user returns -1 and nothing
    // is reported.
    return (roomData.uid2members[userUuid] as RoomMemberImpl?)?.rtcUid?.toLongOrNull()
      ?.let {
        rtcRepository
          .subscribeRemoteVideoStream(it, streamType, true)
          .apply {
            apiEvent.setResult(this)
            roomApiReporter.reportEvent(apiEvent)
          }.handleResult()
      } ?: -1
  }

  override fun unsubscribeRemoteVideoStream(userUuid: String, streamType: NEVideoStreamType): Int {
    RoomLog.api("RtcControllerImpl", "unsubscribeRemoteVideoStream: userUuid=$userUuid")
    val apiEvent = ApiEvent("unsubscribeRemoteVideoStream")
    apiEvent.addParam("userUuid", userUuid)
    apiEvent.addParam("streamType", streamType)
    return (roomData.uid2members[userUuid] as RoomMemberImpl?)?.rtcUid?.toLongOrNull()
      ?.let {
        rtcRepository
          .subscribeRemoteVideoStream(it, streamType, false)
          .apply {
            apiEvent.setResult(this)
            roomApiReporter.reportEvent(apiEvent)
          }.handleResult()
      } ?: -1
  }

  override fun subscribeRemoteAudioStream(userUuid: String): Int {
    RoomLog.api("RtcControllerImpl", "subscribeRemoteAudioStream: userUuid=$userUuid")
    val apiEvent = ApiEvent("subscribeRemoteAudioStream")
    apiEvent.addParam("userUuid", userUuid)
    // As with video, an unresolved user returns -1 and no event is reported.
    return (roomData.uid2members[userUuid] as RoomMemberImpl?)?.rtcUid?.toLongOrNull()
      ?.let {
        rtcRepository
          .subscribeRemoteAudioStream(it, true)
          .apply {
            apiEvent.setResult(this)
            roomApiReporter.reportEvent(apiEvent)
          }.handleResult()
      } ?: -1
  }

  override fun unsubscribeRemoteAudioStream(userUuid: String): Int {
    RoomLog.api("RtcControllerImpl", "unsubscribeRemoteAudioStream: userUuid=$userUuid")
    val apiEvent = ApiEvent("unsubscribeRemoteAudioStream")
    apiEvent.addParam("userUuid", userUuid)
    return (roomData.uid2members[userUuid] as RoomMemberImpl?)?.rtcUid?.toLongOrNull()
      ?.let {
        rtcRepository
          .subscribeRemoteAudioStream(it, false)
          .apply {
            apiEvent.setResult(this)
            roomApiReporter.reportEvent(apiEvent)
          }.handleResult()
      } ?: -1
  }

  override fun getScreenSharingUserUuid(): String? {
    // Returns null when no context exists for this room or it is not a RoomContextImpl.
    val roomContext = NERoomKit.getInstance().getService(NERoomService::class.java).getRoomContext(
      roomUuid
    ) as? RoomContextImpl
    return roomContext?.screenSharingUserUuid
  }

  fun onMemberRoleChanged(member: NERoomMember) {
    // Only a role change of the local member is acted on, and only while isSupported() holds.
    if (member.uuid == roomData.localMember.uuid && isSupported()) {
      val roleName = member.role.name
      RoomLog.i("RtcControllerImpl", "handleStreamsPermission roleName:$roleName")
      val streams = templateResult.permissions.member.streams
      // An empty or missing role list means the stream is unrestricted, so the audio is muted only
      // when a list exists and omits this role.
      if (needCheckAudioPermission(streams) && !hasAudioPermission(
          streams,
          roleName
        )
      ) {
        // Muting is skipped when audio is already off, so no call is made for an unchanged state.
        if (member.isAudioOn) {
          muteMyAudio { code, message, _ ->
            RoomLog.i("RtcControllerImpl", "handleStreamsPermission muteMyAudio code:$code,message:$message")
          }
        }
      }
      if (needCheckVideoPermission(streams) && !hasVideoPermission(
          streams,
          roleName
        )
      ) {
        if (member.isVideoOn) {
          muteMyVideo { code, message, _ ->
            RoomLog.i("RtcControllerImpl", "handleStreamsPermission muteMyVideo code:$code,message:$message")
          }
        }
      }
      if (needCheckSubVideoPermission(streams) && !hasSubVideoPermission(
          streams,
          roleName
        )
      ) {
        // Screen sharing is stopped under the same rule, using the subVideo role list.
        if (member.isSharingScreen) {
          stopScreenShare { code, message, _ ->
            RoomLog.i("RtcControllerImpl", "handleStreamsPermission stopScreenShare code:$code,message:$message")
          }
        }
      }
      // Role-based config is applied after any muting, for every role change of the local member.
      initLocalRtcConfigByMyRole()
    }
  }

  private fun hasAudioPermission(streams: PermissionStreams, role: String?): Boolean =
    hasPermission(streams.audio.roles, role)

  private fun hasVideoPermission(streams: PermissionStreams, role: String?): Boolean =
    hasPermission(streams.video?.roles, role)

  private fun hasSubVideoPermission(streams: PermissionStreams, role: String?): Boolean =
    hasPermission(streams.subVideo?.roles, role)

  private fun needCheckAudioPermission(streams: PermissionStreams): Boolean =
    !streams.audio.roles.isNullOrEmpty()

  private fun needCheckVideoPermission(streams: PermissionStreams): Boolean =
    streams.video?.roles.isNullOrEmpty().not()

  private fun needCheckSubVideoPermission(streams: PermissionStreams): Boolean =
    streams.subVideo?.roles.isNullOrEmpty().not()

  // A role is granted when it is listed by name or with the ".self" suffix.
  private fun hasPermission(roles: List<String>?, role: String?): Boolean =
    if (roles.isNullOrEmpty()) {
      // Callers check needCheck*Permission first, so this branch never causes muting on its own.
      false
    } else {
      roles.any { it == role || it == "${role}.self" }
    }

  private fun ChannelMediaRelayConfiguration(
    channelMediaRelayInfo: String,
    cname: String,
    uid: Long,
  ): NERtcMediaRelayParam.ChannelMediaRelayConfiguration {
    // The destination channel is keyed by cname, and the joined token goes in as the first
    // argument of ChannelMediaRelayInfo.
    val configuration = NERtcMediaRelayParam().ChannelMediaRelayConfiguration()
    configuration.setDestChannelInfo(
      cname,
      NERtcMediaRelayParam().ChannelMediaRelayInfo(channelMediaRelayInfo, cname, uid)
    )
    return configuration
  }

  override fun setSpeakerphoneOn(on: Boolean): Int {
    RoomLog.api("RtcControllerImpl", "setSpeakerphoneOn: on=$on")
    val apiEvent = ApiEvent("setSpeakerphoneOn")
    apiEvent.addParam("enable", on)
    return rtcRepository
      .setSpeakerphoneOn(on)
      .apply {
        apiEvent.setResult(this)
        roomApiReporter.reportEvent(apiEvent)
      }.handleResult()
  }

  override fun isSpeakerphoneOn(): Boolean {
    // Reports false when unsupported without querying the repository.
    return isSupported() && rtcRepository.isSpeakerphoneOn()
  }

  override fun stopAudioDump(): Int {
    return rtcRepository.stopAudioDump().handleResult()
  }

  override fun startAudioDump(type: NEAudioDumpType): Int {
    return rtcRepository
      .startAudioDump(
        when (type) {
          NEAudioDumpType.PCM -> 0
          NEAudioDumpType.ALL -> 1
          NEAudioDumpType.WAV -> 2
        }
      ).handleResult()
  }

  override fun enableAudioVolumeIndication(enable: Boolean, interval: Int): Int {
    RoomLog.api("RtcControllerImpl", "enableAudioVolumeIndication: enable=$enable, interval=$interval")
    // The two-argument overload always disables VAD.
    return enableAudioVolumeIndication(enable, interval, false)
  }

  override fun enableAudioVolumeIndication(
    enable: Boolean,
    interval: Int,
    enableVad: Boolean,
  ): Int {
    // Defaults to the room's own channel, which routes to the main RTC engine below.
    return enableAudioVolumeIndication(roomUuid, enable, interval, enableVad)
  }

  override fun enableAudioVolumeIndication(
    channelName: String,
    enable: Boolean,
    interval: Int,
    enableVad: Boolean,
  ): Int {
    RoomLog.api(
      "RtcControllerImpl",
      ("enableAudioVolumeIndication: cname=$channelName, enable=$enable, interval=$interval" +
              ", enableVad=$enableVad")
    )
    val apiEvent = ApiEvent("enableAudioVolumeIndication")
    apiEvent.addParam("cname", channelName)
    apiEvent.addParam("enable", enable)
    apiEvent.addParam("interval", interval)
    apiEvent.addParam("enableVad", enableVad)
    // The room's own channel uses the main engine; any other name is looked up among the sub
    // channels.
    return if (channelName == roomUuid) {
      rtcRepository
        .enableAudioVolumeIndication(enable, interval, enableVad)
        .handleResult()
    } else {
      invokeSubChannelApi(channelName) {
        enableAudioVolumeIndication(enable, interval, enableVad)
      }
    }.apply {
      apiEvent.setResult(this)
      roomApiReporter.reportEvent(apiEvent)
    }
  }

  private fun invokeSubChannelApi(channelName: String, api: NERtcChannel.() -> Int): Int {
    // Returns -1 when the channel name is unknown or its instance is null, without calling the
    // api.
    return myRtcSubChannels[channelName]?.instance?.api()?.handleResult() ?: -1
  }

  override fun enableEarBack(volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "enableEarBack: volume=$volume")
    val apiEvent = ApiEvent("enableEarBack")
    apiEvent.addParam("volume", volume)
    return rtcRepository.enableEarBack(true, volume)
      .apply {
        apiEvent.setResult(this)
        roomApiReporter.reportEvent(apiEvent)
      }
      .handleResult()
  }

  override fun disableEarBack(): Int {
    RoomLog.api("RtcControllerImpl", "disableEarBack")
    val apiEvent = ApiEvent("disableEarBack")
    // Disabling passes a volume of 0, since the volume has no effect when ear-back is off.
    return rtcRepository.enableEarBack(false, 0)
      .apply {
        apiEvent.setResult(this)
        roomApiReporter.reportEvent(apiEvent)
      }
      .handleResult()
  }

}
