package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.NERtcCallbackEx
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NEEncryptionMode
import com.netease.yunxin.kit.roomkit.api.NERoomKit
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.api.NERoomRtcController
import com.netease.yunxin.kit.roomkit.api.service.NERoomService
import com.netease.yunxin.kit.roomkit.impl.CallbackExt
import com.netease.yunxin.kit.roomkit.impl.IDestroyable
import com.netease.yunxin.kit.roomkit.impl.IntervalEventCallback
import com.netease.yunxin.kit.roomkit.impl.addCommonParams
import com.netease.yunxin.kit.roomkit.impl.model.JoinRoomResult
import com.netease.yunxin.kit.roomkit.impl.model.LocalRoomMemberImpl
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.repository.RoomRepository
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

/**
 * RTC controller for one room. Most calls log through RoomLog, report an event via
 * roomApiReporter, and return the repository code through handleResult.
 */
internal class RtcControllerImpl(
  private val roomUuid: String,
  private val roomData: RoomData,
  private val joinResult: JoinRoomResult,
  private val myself: LocalRoomMemberImpl,
  private val retrofitRoomService: RoomRepository,
  private val roomApiReporter: InRoomReporter,
) : PreviewControllerImpl(), NERoomRtcController, IDestroyable {

  private val captionControllerLazy = lazy { CaptionController() }
  private var audioEnabled = false
  private var videoEnabled = false
  private var joinRtcChannelCallback: IntervalEventCallback<Unit>? = null
  private var rtcCallback: NERtcCallbackEx? = null

  override fun disableLocalSubStreamAudio(): Int {
    RoomLog.api(TAG, "disableLocalSubStreamAudio")
    val event = ApiEvent("enableLocalSubStreamAudio")
    val ret = rtcRepository.enableLocalSubStreamAudio(false)
    event.setResult(ret)
    roomApiReporter.reportEvent(event)
    return handleResult(ret)
  }

  override fun enableLocalAudio(channelName: String, enable: Boolean): Int {
    // reportApi records the name and the cname/enable params around the repository call.
    return roomApiReporter.reportApi(
      API_NAME_ENABLE_LOCAL_AUDIO,
      mapOf("cname" to channelName, "enable" to enable),
      { handleResult(rtcRepository.enableLocalAudio(channelName, enable)) },
    )
  }

  override fun setClientRole(role: Int): Int {
    RoomLog.api(TAG, "setClientRole: role=$role")
    val event = ApiEvent(API_NAME_SET_CLIENT_ROLE)
    event.addParam("role", role)
    val ret = rtcRepository.setClientRole(role)
    event.setResult(ret)
    roomApiReporter.reportEvent(event)
    return handleResult(ret)
  }

  override fun setParameters(parameter: String, value: Any) {
    RoomLog.api(TAG, "setParameters: parameter=$parameter, value=$value")
    rtcRepository.setParameters(parameter, value)
  }

  override fun enableEncryption(gmEncryptKey: String, encryptionMode: NEEncryptionMode): Int {
    // The key is masked as *** in both the log line and the reported event, so its value is never
    // written out.
    RoomLog.api(TAG, "enableEncryption: gmEncryptKey=***, encryptionMode=$encryptionMode")
    val event = ApiEvent("enableEncryption")
    event.addParam("gmEncryptKey", "***")
    event.addParam("encryptionMode", encryptionMode)
    val ret = rtcRepository.enableEncryption(gmEncryptKey, encryptionMode)
    event.setResult(ret)
    roomApiReporter.reportEvent(event)
    return handleResult(ret)
  }

  override fun disableEncryption(): Int {
    RoomLog.api(TAG, "disableEncryption")
    // This call is only logged, with no event reported.
    return handleResult(rtcRepository.disableEncryption())
  }

  /**
   * 禁止成员音频
   */
  override fun banMemberAudio(
    userUuid: String,
    duration: Long,
    notifyExt: String?,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api(
      TAG,
      "banMemberAudio userUuid=$userUuid, duration=$duration, notifyExt=$notifyExt，callback=$callback"
    )
    launch(callback = callback) {
      // Differs from banMemberVideo only in which flag slot carries true; the other slot stays
      // null.
      retrofitRoomService.muteMember(roomData.roomUuid, userUuid, null, true, null, duration, notifyExt)
    }
  }

  /**
   * 禁止成员视频
   */
  override fun banMemberVideo(
    userUuid: String,
    duration: Long,
    notifyExt: String?,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api(
      TAG,
      "banMemberVideo userUuid=$userUuid, duration=$duration, notifyExt=$notifyExt，callback=$callback"
    )
    launch(callback = callback) {
      retrofitRoomService.muteMember(roomData.roomUuid, userUuid, null, null, true, duration, notifyExt)
    }
  }

  /**
   * 解除禁止成员音频
   */
  override fun unbanMemberAudio(
    userUuid: String,
    notifyExt: String?,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api(TAG, "unbanMemberAudio userUuid=$userUuid, notifyExt=$notifyExt，callback=$callback")
    launch(callback = callback) {
      // Unbanning passes null where the ban passes a duration, since lifting a ban has no time
      // limit.
      retrofitRoomService.cancelMuteMember(roomData.roomUuid, userUuid, null, true, null, null, notifyExt)
    }
  }

  /**
   * 解除禁止成员视频
   */
  override fun unbanMemberVideo(
    userUuid: String,
    notifyExt: String?,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api(TAG, "unbanMemberVideo userUuid=$userUuid, notifyExt=$notifyExt，callback=$callback")
    launch(callback = callback) {
      retrofitRoomService
        .cancelMuteMember(roomData.roomUuid, userUuid, null, null, true, null, notifyExt)
    }
  }

  /**
   * 获取被禁音成员列表
   */
  override fun getAudioBannedMembers(callback: NECallback<List<NERoomMember?>>) {
    RoomLog.api(TAG, "getAudioBannedMembers callback=$callback")
    launch {
      if (isSupported()) {
        val roomContext =
          NERoomKit.instance.getService(NERoomService::class.java).getRoomContext(roomUuid)
        if (roomContext == null) {
          // A missing room context still yields an empty list with -1, so callers never receive a
          // null list on this path.
          callback.onResult(-1, "roomContext is null", ArrayList())
          return@launch
        }
        val list = ArrayList<NERoomMember>()
        for (member in roomContext.remoteMembers) {
          if (member.isAudioBanned) {
            list.add(member)
          }
        }
        // The local member is checked separately from remoteMembers and, when banned, is always
        // appended last.
        if (roomContext.localMember.isAudioBanned) {
          list.add(roomContext.localMember)
        }
        callback.onResult(0, "", list)
      } else {
        // An unsupported feature reports -1 through CallbackExt without building any member list.
        with(CallbackExt) { callback.onResult(-1, "Feature unsupported") }
      }
    }
  }

  /**
   * 获取被禁视频成员列表
   */
  override fun getVideoBannedMembers(callback: NECallback<List<NERoomMember?>>) {
    RoomLog.api(TAG, "getVideoBannedMembers callback=$callback")
    launch {
      if (isSupported()) {
        val roomContext =
          NERoomKit.instance.getService(NERoomService::class.java).getRoomContext(roomUuid)
        if (roomContext == null) {
          callback.onResult(-1, "roomContext is null", ArrayList())
          return@launch
        }
        val list = ArrayList<NERoomMember>()
        for (member in roomContext.remoteMembers) {
          if (member.isVideoBanned) {
            list.add(member)
          }
        }
        if (roomContext.localMember.isVideoBanned) {
          list.add(roomContext.localMember)
        }
        callback.onResult(0, "", list)
      } else {
        with(CallbackExt) { callback.onResult(-1, "Feature unsupported") }
      }
    }
  }

  /**
   * The caption controller is created on first access and shared afterwards.
   */
  private fun getCaptionController(): CaptionController = captionControllerLazy.value

  override fun enableCaption(enable: Boolean): Int {
    return getCaptionController().enableCaption(enable)
  }

  override fun destroy() {
    RoomLog.api(TAG, "destroy")
    // The pending join callback is dropped first, before any channel teardown starts.
    this.joinRtcChannelCallback = null
    releaseSubChannels()
    rtcCallback?.let { rtcRepository.removeListener(it) }
    // This creates the caption controller just to destroy it if captions were never used, because
    // access goes through the lazy value.
    getCaptionController().destroy()
    rtcRepository.releaseLocalVideoRender()
    // Local audio and video are turned off only when the flags record them as enabled, so destroy
    // makes no redundant capture calls.
    if (audioEnabled) {
      rtcRepository.enableLocalAudio(false)
    }
    if (videoEnabled) {
      rtcRepository.enableLocalVideo(false)
    }
    // Releases the room's RTC resources only after the listener is removed and local tracks are
    // stopped. The mute sync jobs are cancelled afterwards.
    rtcRepository.release(roomUuid)
    cancelSyncAudioMuteStateJob()
    cancelSyncVideoMuteStateJob()
  }

  /**
   * Guards on the client-side view of channel membership and throws IllegalStateException when the
   * local member is not in the channel.
   */
  private fun checkInRtcChannelOrThrow() {
    if (!myself.isInRtcChannelOnClientSide()) {
      throw IllegalStateException("Not in rtc channel")
    }
  }

  /**
   * Builds an interval event tagged with the join result's common params plus the media type and
   * mute flag.
   */
  private fun newMuteAVEvent(type: String, mute: Boolean): IntervalEvent {
    val event = IntervalEvent(EVENT_MUTE_AUDIO_VIDEO)
    addCommonParams(event, joinResult)
    event.addParam("type", type)
    event.addParam("mute", mute)
    return event
  }

  companion object {
    private const val TAG = "RtcControllerImpl"
    private const val API_NAME_SET_CLIENT_ROLE = "setClientRole"
    private const val API_NAME_ENABLE_LOCAL_AUDIO = "enableLocalAudio"
    private const val EVENT_MUTE_AUDIO_VIDEO = "RoomKit_mute_av"
  }
}
