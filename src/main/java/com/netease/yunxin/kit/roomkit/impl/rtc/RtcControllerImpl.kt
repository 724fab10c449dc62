package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.NERtcCallbackEx
import com.netease.lava.nertc.sdk.NERtcOption
import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomRtcController
import com.netease.yunxin.kit.roomkit.api.model.NEAudioOutputDevice
import com.netease.yunxin.kit.roomkit.api.model.NERtcServerConfig
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomOptions
import com.netease.yunxin.kit.roomkit.impl.CallbackExt.onResult
import com.netease.yunxin.kit.roomkit.impl.ContextRegistry
import com.netease.yunxin.kit.roomkit.impl.IDestroyable
import com.netease.yunxin.kit.roomkit.impl.IntervalEventCallback
import com.netease.yunxin.kit.roomkit.impl.model.JoinRoomResult
import com.netease.yunxin.kit.roomkit.impl.model.LocalRoomMemberImpl
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.RoomTemplateResult
import com.netease.yunxin.kit.roomkit.impl.repository.RoomRepository
import com.netease.yunxin.kit.roomkit.impl.repository.RtcRepository
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.ObservableState
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

internal class RtcControllerImpl(
  private val agentUser: String?,
  private val options: NEJoinRoomOptions,
  private val serverConfig: NERtcServerConfig?,
  private val templateResult: RoomTemplateResult,
  private val joinResult: JoinRoomResult,
  internal val roomData: RoomData,
  internal val roomListenerRegistry: ListenerRegistry<NERoomListener>,
  private val onRTCConnectStateChanged: (Boolean) -> Unit,
  internal val retrofitRoomService: RoomRepository,
  internal val retrofitRtcService: RtcRepository,
  internal val onSyncStateError: () -> Unit,
  private val onRtcDisconnect: (Int) -> Unit,
  private val roomApiReporter: InRoomReporter
) : PreviewControllerImpl(rtcChannelName = roomData.roomUuid), NERoomRtcController, IDestroyable {

  private val rtcUid = joinResult.member.rtcUid

  private val rtcKey = joinResult.member.rtcKey

  private val roomUuid = joinResult.room.roomUuid

  private val userUuid = joinResult.member.userUuid
  /**
   * Read from roomData on every access, so it reflects later changes to rtcCid.
   */
  private val rtcCid: String get() = roomData.rtcCid

  private var lastRtcErrorCode = 0

  /**
   * Reading consumes the stored code, so a second call returns 0 until another error is recorded.
   */
  fun getAndClearRtcError(): Int {
    val result = lastRtcErrorCode
    lastRtcErrorCode = 0
    return result
  }

  private var audioEnabled = false

  private var videoEnabled = false

  private val myself: LocalRoomMemberImpl = roomData.localMember

  // action sequence
  private val audioActionSequence = AtomicInteger(0)

  /**
   * Atomic, so concurrent callers get distinct values. The first call returns 1.
   */
  private fun getNextAudioActionSequence(): Int {
    return audioActionSequence.incrementAndGet()
  }

  /**
   * Nulling the reference after cancel lets the next sync start a fresh job.
   */
  private fun cancelSyncAudioMuteStateJob() {
    syncAudioMuteStateJob?.cancel()
    syncAudioMuteStateJob = null
  }

  private val videoActionSequence = AtomicInteger(0)

  private fun getNextVideoActionSequence(): Int {
    return videoActionSequence.incrementAndGet()
  }

  private fun cancelSyncVideoMuteStateJob() {
    syncVideoMuteStateJob?.cancel()
    syncVideoMuteStateJob = null
  }

  // sync state job
  private var syncAudioConnectStateJob: Job? = null

  private var syncAudioMuteStateJob: Job? = null

  private var syncVideoMuteStateJob: Job? = null

  // rtc start
  private val rtcRepository: RTCRepository by lazy { RTCRepository.getInstance(roomUuid) }

  private val joinRtcChannelMutex = Mutex()

  private var joinRtcChannelCallback: IntervalEventCallback<Unit>? = null

  private var rtcCallback: NERtcCallbackEx? = null

  /**
   * When RTC is unsupported nothing is initialized and rtcCallback stays null.
   */
  init {
    if (!isSupported()) {
      RoomLog.e(TAG, "rtc is unsupported in current room")
    } else { // init rtc
      setAlreadyInitRTC(true)
      val option =
        NERtcOption().apply {
          logDir = RoomLog.getNERtcRootPath(context = ContextRegistry.context)
          logLevel = RtcUtils.getLogLevel()
          serverAddresses = normalizeToServerAddresses(serverConfig)
        }
      rtcCallback =
        object : NERtcCallbackWrapper() {
          override fun onError(code: Int) {
            RoomLog.e(TAG, "onError: code=$code")
            roomListenerRegistry.notifyListeners { listener -> listener.onErrorEvent(code) }
          }

          override fun onDisconnect(reason: Int) {
            RoomLog.i(TAG, "onDisconnect: reason=$reason")
            // Clear the local in-channel flag before notifying, so handlers and listeners see the
            // member as out of the channel.
            roomData.localMember.inRtcChannelOnClientSide = false
            onRtcDisconnect(reason)
            roomListenerRegistry.notifyListeners { listener -> listener.onDisconnectEvent(reason) }
          }

          override fun onUserJoined(uid: Long, userInfo: NERtcUserJoinExtraInfo?) {
            RoomLog.i(TAG, "onUserJoined: uid=$uid, info=$userInfo")
            // A join can arrive before the uid is mapped to a member. The uid is then parked in
            // pendingJoinedRtcIds instead of being dropped.
            roomData.rtcId2members[uid.toString()]?.let { it.inRtcChannelOnClientSide = true }
              ?: run { roomData.pendingJoinedRtcIds.add(uid.toString()) }
          }

          override fun onUserLeave(uid: Long, reason: Int, info: NERtcUserLeaveExtraInfo?) {
            RoomLog.i(TAG, "onUserLeave: uid=$uid, reason=$reason")
            roomData.rtcId2members[uid.toString()]?.let { it.inRtcChannelOnClientSide = false }
            // Clear the pending entry too, so a uid that left is not later marked as present in
            // the channel.
            roomData.pendingJoinedRtcIds.remove(uid.toString())
          }

          override fun onJoinChannel(result: Int, roomId: Long, elapsed: Long, uid: Long) {
            RoomLog.i(
              TAG,
              "onJoinChannel: result=$result, channelId=${roomId}:${rtcCid}, elapsed=$elapsed"
            )
            val succeeded = result == 0
            roomData.localMember.inRtcChannelOnClientSide = succeeded
            // The join callback fires once with 0 on success or the engine's nonzero result.
            // Nulling it stops later join events from reporting again.
            joinRtcChannelCallback?.onResult(if (succeeded) 0 else result)
            joinRtcChannelCallback = null

            if (succeeded && options.enableMyAudioDeviceOnJoinRtc) {
              RoomLog.i(TAG, "enableMyAudioDeviceOnJoinRtc")
              // Publishing is switched off before local audio is enabled, so the device starts
              // without being published.
              rtcRepository.enableAudioMediaPub(false)
              enableMainChannelLocalAudio()
            }
          }

          override fun onReJoinChannel(result: Int, roomId: Long) {
            RoomLog.i(TAG, "onReJoinChannel: result=$result, channelId=$roomId")
            roomData.localMember.inRtcChannelOnClientSide =
              result == 0

            // Only a successful rejoin reports the connection as restored. A failed rejoin just
            // clears the in-channel flag.
            if (result == 0) {
              onRTCConnectStateChanged(true)
            }
          }

          override fun onLeaveChannel(result: Int) {
            RoomLog.i(TAG, "onLeaveChannel: result=$result")
            roomData.localMember.inRtcChannelOnClientSide = false
          }

          override fun onAudioEffectFinished(effectId: Int) {
            RoomLog.i(TAG, "onAudioEffectFinished: effectId=$effectId")
            roomListenerRegistry.notifyListeners { listener ->
              listener.onAudioEffectFinishedEvent(effectId)
            }
          }

          override fun onAudioMixingStateChanged(reason: Int) {
            RoomLog.i(TAG, "onAudioMixingStateChanged: reason=$reason")
            roomListenerRegistry.notifyListeners { listener ->
              listener.onAudioMixingStateChangedEvent(reason)
            }
          }

          override fun onRemoteAudioVolumeIndication(
            speakers: Array<out NERtcAudioVolumeInfo>?,
            totalVolume: Int
          ) {
            handleRemoteAudioVolumeIndication(
              channel = null,
              volumeArray = speakers,
              totalVolume = totalVolume
            )
          }

          override fun onLocalAudioVolumeIndication(volume: Int, vadFlag: Boolean) {
            roomListenerRegistry.notifyListeners { listener ->
              listener.onLocalAudioVolumeIndicationEvent(volume, vadFlag)
            }
          }

          override fun onAudioDeviceChanged(selectedDevice: Int) {
            // Only 0, 1 and 3 have explicit mappings. Any other value is reported as EARPIECE.
            val device =
              when (selectedDevice) {
                0 -> NEAudioOutputDevice.SPEAKER_PHONE
                3 -> NEAudioOutputDevice.BLUETOOTH_HEADSET
                1 -> NEAudioOutputDevice.WIRED_HEADSET
                else -> NEAudioOutputDevice.EARPIECE
              }
            roomListenerRegistry.notifyListeners { listener ->
              listener.onAudioDeviceChangedEvent(device)
            }
          }

          override fun onVirtualBackgroundSourceEnabled(enabled: Boolean, reason: Int) {
            roomListenerRegistry.notifyListeners { listener ->
              listener.onVirtualBackgroundSourceEnabledEvent(enabled, reason)
            }
          }

          override fun onRecvSEIMsg(userID: Long, seiMsg: String?) {
            // Null SEI messages are dropped without notifying listeners.
            seiMsg?.let {
              roomListenerRegistry.notifyListeners { listener ->
                listener.onRecvSEIMsgEvent(this@RtcControllerImpl, userID, it)
              }
            }
          }

          override fun onAudioEffectTimestampUpdate(effectId: Long, timeStampMS: Long) {
            roomListenerRegistry.notifyListeners { listener ->
              listener.onAudioEffectTimestampUpdateEvent(effectId, timeStampMS)
            }
          }

          override fun onConnectionStateChanged(state: Int, reason: Int) {
            // Only state 4 reports a lost connection here. Recovery is reported from
            // onReJoinChannel.
            if (state == 4) {
              onRTCConnectStateChanged(false)
            }
          }
        }
      // rtcKey!! throws if the join result carries no key. The listener is added only after
      // initialize.
      rtcRepository.let {
        it.initialize(
          context = ContextRegistry.context,
          channelName = roomUuid,
          rtcToken = rtcKey!!,
          option = option,
          autoSubscribeAudio = options.autoSubscribeAudio
        )
        it.addListener(rtcCallback!!)
      }
      // Runs after the callback is registered, and only on the supported path.
      initLocalRtcConfigByMyRole()
    }
  }

  private val myRtcSubChannels = HashMap<String, NERtcChannelItem>()

  /**
   * Audio publishing depends on both this flag and enableAudioPubForAudioShare. Changing either
   * one recomputes the publish state.
   */
  private var enableAudioPubForMicrophone: Boolean by
    ObservableState(initVal = false) { old, new ->
      RoomLog.i(TAG, "enable audio pub for microphone: $old -> $new")
      updateAudioMediaPubState()
    }

  private var enableAudioPubForAudioShare: Boolean by
    ObservableState(initVal = false) { old, new ->
      RoomLog.i(TAG, "enable audio pub for audio share: $old -> $new")
      updateAudioMediaPubState()
    }

  /**
   * Starts at -1 before any user value is set, which no volume setter in this file changes.
   */
  private var userSetRecordingSignalVolume = -1

  private var userSetPlaybackSignalVolume = -1

  /**
   * Created lazily on first use, with the same repository, room data and listeners.
   */
  private val captionController by lazy { CaptionController(roomData, rtcRepository, roomListenerRegistry) }

  // runs a mute state sync request on the controller's scope
  private fun launchSyncMuteStateJob(
    type: String,
    event: IntervalEvent? = null,
    block: suspend CoroutineScope.() -> NEResult<Unit>
  ): Job {
    // Runs on the controller's scope. A non-success result triggers onSyncStateError after
    // logging.
    val job = launch {
      val result = block()
      RoomLog.i(TAG, "sync $type mute state: result=$result, event=$event")
      if (!result.isSuccess()) {
        onSyncStateError()
      }
    }
    return job
  }

  companion object {
    const val TAG = "RtcControllerImpl"

    /**
     * Times are in milliseconds: 60000 is 60 s, and STREAM_ACTION_DELAY's 15000 is 15 s.
     */
    private const val STREAM_ACTION_TIMEOUT = 60000L

    private const val STREAM_ACTION_RETRY = 3

    private const val STREAM_ACTION_DELAY = 15000L
  }
}
