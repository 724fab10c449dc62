/*
 * Drives the RTC engine for one joined room. The constructor sets up the engine through
 * RTCRepository when the member has an RTC uid, key and valid role, and registers a callback that
 * copies engine events into roomData member flags and room listeners. Joining the main channel
 * first asks the server for a token, then joins the engine, and the engine's onJoinChannel
 * completes the pending joinRtcChannelCallback. Own mute and unmute calls change local member
 * state, the engine and the server in a fixed order, with server syncs run as cancellable jobs
 * tagged by increasing audio or video sequence numbers. Extra sub-channels stay in
 * myRtcSubChannels from the start of a join until it fails, they are left, or destroy removes the
 * listener and releases the engine for this room.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import android.content.Intent
import android.media.projection.MediaProjection
import com.netease.lava.api.IVideoRender
import com.netease.lava.nertc.sdk.NERtcCallbackEx
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam
import com.netease.lava.nertc.sdk.NERtcOption
import com.netease.lava.nertc.sdk.NERtcServerAddresses
import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption
import com.netease.lava.nertc.sdk.audio.NERtcReverbParam
import com.netease.lava.nertc.sdk.channel.NERtcChannel
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo
import com.netease.lava.nertc.sdk.video.NERtcEncodeConfig
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.common.utils.toLongOrNull
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NEEncryptionMode
import com.netease.yunxin.kit.roomkit.api.NERoomKit
import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.api.NERoomRtcAudioFrameObserver
import com.netease.yunxin.kit.roomkit.api.NERoomRtcController
import com.netease.yunxin.kit.roomkit.api.NERoomVideoFrame
import com.netease.yunxin.kit.roomkit.api.model.NEAudioDumpType
import com.netease.yunxin.kit.roomkit.api.model.NEAudioOutputDevice
import com.netease.yunxin.kit.roomkit.api.model.NEMemberVolumeInfo
import com.netease.yunxin.kit.roomkit.api.model.NERoomCreateAudioEffectOption
import com.netease.yunxin.kit.roomkit.api.model.NERoomCreateAudioMixingOption
import com.netease.yunxin.kit.roomkit.api.model.NERoomReverbParam
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcAudioFrameRequestFormat
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcAudioStreamType
import com.netease.yunxin.kit.roomkit.api.model.NERtcServerConfig
import com.netease.yunxin.kit.roomkit.api.model.NEVideoStreamType
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomOptions
import com.netease.yunxin.kit.roomkit.api.service.NERoomService
import com.netease.yunxin.kit.roomkit.api.view.NERoomVideoView
import com.netease.yunxin.kit.roomkit.impl.ApiEventCallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt
import com.netease.yunxin.kit.roomkit.impl.CallbackExt.onResult
import com.netease.yunxin.kit.roomkit.impl.ContextRegistry
import com.netease.yunxin.kit.roomkit.impl.IDestroyable
import com.netease.yunxin.kit.roomkit.impl.IntervalEventCallback
import com.netease.yunxin.kit.roomkit.impl.addCommonParams
import com.netease.yunxin.kit.roomkit.impl.model.JoinRoomResult
import com.netease.yunxin.kit.roomkit.impl.model.LocalRoomMemberImpl
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.PermissionStreams
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.RoomTemplateResult
import com.netease.yunxin.kit.roomkit.impl.model.onFailure
import com.netease.yunxin.kit.roomkit.impl.model.onSuccess
import com.netease.yunxin.kit.roomkit.impl.model.onSuccessWithData
import com.netease.yunxin.kit.roomkit.impl.repository.RoomRepository
import com.netease.yunxin.kit.roomkit.impl.repository.RtcRepository
import com.netease.yunxin.kit.roomkit.impl.setResult
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.ObservableState
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.utils.RoomReporter
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Controls local audio and video for the main room channel and owns the sub-channel items in
 * myRtcSubChannels.
 *
 * Exposes RTC audio controls for a room. It converts room-level option types to engine types, logs
 * each call, and reports many calls through roomApiReporter. It also holds user-chosen signal
 * volumes so they can be reapplied once audio connects.
 *
 * RTC controller for one room. Most calls log through RoomLog, report an event via
 * roomApiReporter, and return the repository code through handleResult.
 */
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

  /**
   * The member's RTC uid as a string. isSupported requires it to be non-empty, and it is converted
   * to a number only where needed, such as the relay uid, which falls back to 0 when it is not
   * numeric.
   */
  internal val rtcUid = joinResult.member.rtcUid

  /**
   * Token passed to the engine at initialize. The init block force-unwraps it, which holds because
   * that block runs only after isSupported has confirmed the key is non-null and non-empty.
   */
  private val rtcKey = joinResult.member.rtcKey

  /**
   * Main channel name. The engine is initialized with it, server join and leave requests use it,
   * and the channel-name overloads treat a name equal to it as the main channel rather than a
   * sub-channel.
   */
  internal val roomUuid = joinResult.room.roomUuid

  /**
   * The local user's id. It is the target of own stream changes on the server and the operator
   * recorded when the local user mutes or unmutes themselves.
   */
  internal val userUuid = joinResult.member.userUuid
  /**
   * Read from roomData on every access rather than captured, so the join log shows the value
   * current when onJoinChannel fires.
   */
  private val rtcCid: String? get() = roomData.rtcCid

  /**
   * Holds the code of the most recent engine call made by the enable/disable helpers or
   * updateAudioMediaPubState, or 0 after getAndClearRtcError has read it.
   */
  private var lastRtcErrorCode = 0

  /**
   * Read-and-reset, so each mute event step records only the code of the engine call made just
   * before it. If a helper stored 5, the first call returns 5 and an immediate second call returns
   * 0.
   */
  fun getAndClearRtcError(): Int {
    val result = lastRtcErrorCode
    lastRtcErrorCode = 0
    return result
  }

  /**
   * True only after enableLocalAudio(true) returned 0 through enableMainChannelLocalAudio. It
   * stops repeat enables and tells destroy whether capture must be turned off.
   */
  private var audioEnabled = false

  /**
   * Same role as audioEnabled for local video capture. enableMainChannelLocalVideo sets it and
   * disableMainChannelLocalVideo clears it.
   */
  private var videoEnabled = false

  /**
   * Captured once at construction from roomData.localMember. isSupported and the client-side
   * channel checks read this reference, while most other code reads roomData.localMember afresh.
   */
  private val myself: LocalRoomMemberImpl = roomData.localMember

  // action sequence
  private val audioActionSequence = AtomicInteger(0)

  /**
   * Each own audio mute or unmute takes the next number, starting at 1, and sends it with the
   * server stream call. Calls made for another member send 0 instead.
   */
  private fun getNextAudioActionSequence(): Int {
    return audioActionSequence.incrementAndGet()
  }

  /**
   * Cancels the pending server sync for own audio mute, so a newer mute does not run alongside an
   * older request. destroy also calls it.
   */
  internal fun cancelSyncAudioMuteStateJob() {
    syncAudioMuteStateJob?.cancel()
    syncAudioMuteStateJob = null
  }

  /**
   * Separate counter for own video actions, so audio and video sequences advance independently.
   */
  private val videoActionSequence = AtomicInteger(0)

  private fun getNextVideoActionSequence(): Int {
    return videoActionSequence.incrementAndGet()
  }

  /**
   * Video counterpart of cancelSyncAudioMuteStateJob, called before each new own video mute and
   * from destroy.
   */
  internal fun cancelSyncVideoMuteStateJob() {
    syncVideoMuteStateJob?.cancel()
    syncVideoMuteStateJob = null
  }

  // sync state job
  private var syncAudioConnectStateJob: Job? = null

  /**
   * Latest server sync launched by an own audio mute. Each mute replaces it, and
   * waitUntilAudioAndVideoSyncJobsFinished joins it.
   */
  private var syncAudioMuteStateJob: Job? = null

  /**
   * Latest server sync launched by an own video mute, handled the same way as
   * syncAudioMuteStateJob.
   */
  private var syncVideoMuteStateJob: Job? = null

  // rtc start
  internal val rtcRepository: RTCRepository by lazy { RTCRepository.getInstance(roomUuid) }

  /**
   * Held across the whole token request and engine join, so concurrent joinRtcChannel calls run
   * one after another instead of both joining at once.
   */
  private val joinRtcChannelMutex = Mutex()

  /**
   * Pending main-channel join result. onJoinChannel completes it once and clears it, and destroy
   * drops it so a late engine event reaches no caller.
   */
  internal var joinRtcChannelCallback: IntervalEventCallback<Unit>? = null

  /**
   * Kept so destroy can remove the same listener from the repository. Stays null when RTC is
   * unsupported.
   */
  private var rtcCallback: NERtcCallbackEx? = null

  /**
   * Runs at construction. When the member lacks an RTC uid, key or valid role, nothing is
   * initialized and rtcCallback stays null.
   */
  init {
    if (!isSupported()) {
      RoomLog.e(TAG, "rtc is unsupported in current room")
    } else { // init rtc
      // Marks, through the inherited setter, that RTC initialization has started for this
      // controller, before the engine call itself.
      setAlreadyInitRTC(true)
      val option =
        NERtcOption().apply {
          logDir = RoomLog.getNERtcRootPath(context = ContextRegistry.context)
          logLevel = RtcUtils.logLevel
          // A null serverConfig yields null here.
          serverAddresses = normalizeToServerAddresses(serverConfig)
        }
      rtcCallback =
        object : NERtcCallbackWrapper() {
          override fun onError(code: Int) {
            RoomLog.e(TAG, "onError: code=$code")
            // Engine errors are only logged and forwarded to room listeners; they do not change
            // any membership flag.
            roomListenerRegistry.notifyListeners(RtcErrorNotifier(code))
          }

          override fun onDisconnect(reason: Int) {
            RoomLog.i(TAG, "onDisconnect: reason=$reason")
            // The client-side flag is cleared first, so later own mute calls fail
            // checkInRtcChannelOrThrow. The owner is then told through onRtcDisconnect before the
            // listeners hear of it.
            roomData.localMember.isInRtcChannelOnClientSide = false
            onRtcDisconnect(reason)
            roomListenerRegistry.notifyListeners(RtcDisconnectNotifier(reason))
          }

          override fun onUserJoined(uid: Long, userInfo: NERtcUserJoinExtraInfo?) {
            RoomLog.i(TAG, "onUserJoined: uid=$uid, info=$userInfo")
            // A uid with no known member yet is kept in pendingJoinedRtcIds instead of being
            // dropped.
            roomData.rtcId2members[uid.toString()]?.let { it.isInRtcChannelOnClientSide = true }
              ?: run { roomData.pendingJoinedRtcIds.add(uid.toString()) }
          }

          override fun onUserLeave(uid: Long, reason: Int, info: NERtcUserLeaveExtraInfo?) {
            RoomLog.i(TAG, "onUserLeave: uid=$uid, reason=$reason")
            roomData.rtcId2members[uid.toString()]?.let { it.isInRtcChannelOnClientSide = false }
            // Removing the id from the pending set also covers a user who joins and leaves before
            // their member entry exists, so no stale id remains.
            roomData.pendingJoinedRtcIds.remove(uid.toString())
          }

          override fun onJoinChannel(result: Int, roomId: Long, elapsed: Long, uid: Long) {
            RoomLog.i(
              TAG,
              "onJoinChannel: result=$result, channelId=${roomId}:${rtcCid}, elapsed=$elapsed"
            )
            // Only result 0 counts as joined. The client-side flag follows it, and the pending
            // caller gets either 0 or the engine's own nonzero code.
            val succeeded = result == 0
            roomData.localMember.isInRtcChannelOnClientSide = succeeded
            joinRtcChannelCallback?.onResult(if (succeeded) 0 else result)
            // Cleared after use, so a later or duplicate join event cannot complete the same
            // caller twice.
            joinRtcChannelCallback = null

            if (succeeded && options.enableMyAudioDeviceOnJoinRtc) {
              RoomLog.i(TAG, "enableMyAudioDeviceOnJoinRtc")
              // Publishing is switched off before capture is enabled, so opening the device does
              // not send audio. enableMainChannelLocalAudio also zeroes the recording volume while
              // the member's audio is off.
              rtcRepository.enableAudioMediaPub(false)
              enableMainChannelLocalAudio()
            }
          }

          override fun onReJoinChannel(result: Int, roomId: Long) {
            RoomLog.i(TAG, "onReJoinChannel: result=$result, channelId=$roomId")
            // A successful rejoin restores the client-side flag and calls
            // onRTCConnectStateChanged(true). A failed one only clears the flag.
            roomData.localMember.isInRtcChannelOnClientSide =
              result == 0

            if (result == 0) {
              onRTCConnectStateChanged(true)
            }
          }

          override fun onLeaveChannel(result: Int) {
            RoomLog.i(TAG, "onLeaveChannel: result=$result")
            // Any leave result, success or not, marks the local member as out of the channel on
            // the client side.
            roomData.localMember.isInRtcChannelOnClientSide = false
          }

          override fun onAudioEffectFinished(effectId: Int) {
            RoomLog.i(TAG, "onAudioEffectFinished: effectId=$effectId")
            roomListenerRegistry.notifyListeners { listener ->
              listener.onAudioEffectFinished(effectId)
            }
          }

          override fun onAudioMixingStateChanged(reason: Int) {
            RoomLog.i(TAG, "onAudioMixingStateChanged: reason=$reason")
            roomListenerRegistry.notifyListeners { listener ->
              listener.onAudioMixingStateChanged(reason)
            }
          }

          override fun onRemoteAudioVolumeIndication(
            speakers: Array<NERtcAudioVolumeInfo>,
            totalVolume: Int
          ) {
            // Main-channel volumes use a null channel, which separates them from the sub-channel
            // volumes that createSubChannelCallback tags with a name.
            handleRemoteAudioVolumeIndication(
              channel = null,
              volumeArray = speakers,
              totalVolume = totalVolume
            )
          }

          override fun onLocalAudioVolumeIndication(volume: Int, vadFlag: Boolean) {
            // Local volume is forwarded with a null channel, matching the main-channel convention.
            roomListenerRegistry.notifyListeners { listener ->
              listener.onRtcLocalAudioVolumeIndication(null, volume, vadFlag)
            }
          }

          override fun onAudioDeviceChanged(selectedDevice: Int) {
            // Engine device codes 0, 3 and 1 map to speakerphone, Bluetooth headset and wired
            // headset. Every other code, including 2, reports earpiece.
            val device =
              when (selectedDevice) {
                0 -> NEAudioOutputDevice.SPEAKER_PHONE
                3 -> NEAudioOutputDevice.BLUETOOTH_HEADSET
                1 -> NEAudioOutputDevice.WIRED_HEADSET
                else -> NEAudioOutputDevice.EARPIECE
              }
            roomListenerRegistry.notifyListeners { listener ->
              listener.onRtcAudioOutputDeviceChanged(device)
            }
          }

          override fun onVirtualBackgroundSourceEnabled(enabled: Boolean, reason: Int) {
            roomListenerRegistry.notifyListeners { listener ->
              listener.onRtcVirtualBackgroundSourceEnabled(enabled, reason)
            }
          }

          override fun onRecvSEIMsg(userID: Long, seiMsg: String) {
            // The sender is named by member uuid when roomData knows the rtc uid, otherwise by the
            // uid as a decimal string.
            seiMsg?.let {
              roomListenerRegistry.notifyListeners { listener ->
                listener.onRtcRecvSEIMsg(roomData.getMember(userID)?.uuid ?: userID.toString(), it)
              }
            }
          }

          override fun onAudioEffectTimestampUpdate(effectId: Long, timeStampMS: Long) {
            roomListenerRegistry.notifyListeners { listener ->
              listener.onAudioEffectTimestampUpdate(effectId, timeStampMS)
            }
          }

          override fun onConnectionStateChanged(state: Int, reason: Int) {
            // Only state 4 is acted on, calling onRTCConnectStateChanged(false). The matching true
            // call comes from a successful onReJoinChannel.
            if (state == 4) {
              onRTCConnectStateChanged(false)
            }
          }
        }
      rtcRepository.let {
        // The engine is set up with the room uuid as channel name and the member's key as token.
        // The callback is added only after initialize returns.
        it.initialize(
          context = ContextRegistry.context,
          channelName = roomUuid,
          rtcToken = rtcKey!!,
          option = option,
          autoSubscribeAudio = options.autoSubscribeAudio
        )
        it.addListener(rtcCallback!!)
      }
      // Role-based audio, video, channel profile and client role are applied right after
      // initialization, before any join.
      initLocalRtcConfigByMyRole()
    }
  }

  /**
   * Sub-channel items keyed by channel name. An entry exists from the start of its join until the
   * join fails, the channel is left, or destroy clears the map.
   */
  internal val myRtcSubChannels = HashMap<String, NERtcChannelItem>()

  /**
   * Microphone half of the audio publish decision. Each change the delegate reports recomputes the
   * combined state in updateAudioMediaPubState.
   */
  internal var enableAudioPubForMicrophone: Boolean by
    ObservableState(initVal = false) { old, new ->
      RoomLog.i(TAG, "enable audio pub for microphone: $old -> $new")
      updateAudioMediaPubState()
    }

  /**
   * Loopback-recording half of the same decision. Only enableLoopbackRecording sets it, and only
   * after the engine call returns success.
   */
  private var enableAudioPubForAudioShare: Boolean by
    ObservableState(initVal = false) { old, new ->
      RoomLog.i(TAG, "enable audio pub for audio share: $old -> $new")
      updateAudioMediaPubState()
    }

  /**
   * -1 means the user never chose a recording volume, so restores fall back to their default. Any
   * other value is a volume accepted earlier.
   */
  private var userSetRecordingSignalVolume = -1

  /**
   * Playback counterpart of userSetRecordingSignalVolume, with the same meaning for -1.
   */
  private var userSetPlaybackSignalVolume = -1

  /**
   * Created on first use, from enableCaption or from destroy. It shares this room's data, engine
   * repository and listener registry.
   */
  private val captionController by lazy { CaptionController(roomData, rtcRepository, roomListenerRegistry) }

  // runs a mute state sync request on the controller's scope
  private fun launchSyncMuteStateJob(
    type: String,
    event: IntervalEvent? = null,
    block: suspend CoroutineScope.() -> NEResult<Unit>
  ): Job {
    // The block runs on the controller's scope. A failed server result is not retried; it calls
    // onSyncStateError once.
    return launch {
      val result = block()
      RoomLog.i(TAG, "sync $type mute state: result=$result, event=$event")
      if (!result.isSuccess) {
        onSyncStateError()
      }
    }
  }

    /**
     * Wait until audio and video's mute state sync job finished.
     */
    suspend fun waitUntilAudioAndVideoSyncJobsFinished() {
        // Audio is awaited before video. A null job means no sync is pending, and that step
        // returns at once.
        syncAudioMuteStateJob?.join()
        syncVideoMuteStateJob?.join()
    }

    /** init local rtc config by local role's info */
    private fun initLocalRtcConfigByMyRole() {
        // Local copy of the lazy repository, so the body uses the same instance throughout.
        val rtcRepository = rtcRepository
        val role = roomData.localMember.role
        val params = role.params
        // Role params are optional. Without them, only the client role below can be applied.
        if (params != null) {
            /** audio */
            params.audio?.let { audio ->
                RoomLog.i(TAG, "use audio params: $audio")
                rtcRepository.setLocalAudioProfile(
                    RtcUtils.getRtcAudioProfile(audio.profile),
                    RtcUtils.getRtcAudioScenario(audio.scenario)
                )
            }

            /** video */
            params.video?.let { video ->
                RoomLog.i(TAG, "use video params: $video")
                val encodeConfig = NERtcVideoConfig()
                // Frame rate is kept in preference to resolution when the encoder has to degrade.
                encodeConfig.degradationPrefer =
                    NERtcEncodeConfig.NERtcDegradationPreference.DEGRADATION_MAINTAIN_FRAMERATE
                // Negative sizes from the role are clamped to 0; for example, a width of -1
                // becomes 0 while 1280 stays 1280.
                encodeConfig.width = max(video.width, 0)
                encodeConfig.height = max(video.height, 0)
                encodeConfig.frameRate = RtcUtils.getRtcVideoFrameRate(video.fps)
                encodeConfig.videoCropMode = 1
                rtcRepository.setLocalVideoConfig(encodeConfig)
            }

            /** channel */
            params.channelProfile?.let {
                RoomLog.i(TAG, "use channel profile: $it")
                rtcRepository.setChannelProfile(RtcUtils.getRtcChannelProfile(it))
            }
        }

        /** rtc role */
        if (role.rtcRole != null) {
            // A role without an rtcRole leaves the engine's client role unchanged. This whole
            // method runs again on each local role change from onMemberRoleChanged.
            rtcRepository.setClientRole(RtcUtils.getRtcRole(role.rtcRole))
        }
    }

    /**
     * All three conditions must hold: a non-empty uid, a non-empty key, and a role the RTC
     * utilities accept. The init block and several public calls depend on this check.
     */
    override fun isSupported(): Boolean {
        return !rtcUid.isNullOrEmpty() && !rtcKey.isNullOrEmpty() &&
            RtcUtils.rtcRoleIsValid(myself.role.rtcRole)
    }

    override fun joinRtcChannel(callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "joinRtcChannel")
        val eventRecord = ApiEvent("joinRtcChannel")
        val callbackWrapper =
            ApiEventCallback(roomApiReporter, eventRecord, callback)
        // Checked before any server call. A second join while already in the channel fails at once
        // with -1 and is reported through the ApiEvent wrapper.
        if (roomData.localMember.isInRtcChannel) {
            RoomLog.e(
                TAG,
                "Failed to joinRtcChannel because you are already in Rtc Channel"
            )
            with(CallbackExt) {
                callbackWrapper.onResult(
                    -1,
                    "Failed to joinRtcChannel because you are already in Rtc Channel"
                )
            }
            return
        }
        launch {
            // The interval event is created inside the lock, so its timing covers only this
            // attempt's token request and join.
            joinRtcChannelMutex.withLock {
                val reporter = IntervalEvent("RoomKit_join_rtc")
                reporter.addCommonParams(joinResult)
                val intervalCallback = IntervalEventCallback(reporter, callbackWrapper)

                executeCatching {
                    // The server returns the token for the main channel. A failed result goes
                    // straight to the interval callback with its code and message.
                    retrofitRtcService.joinRtcChannel(roomUuid)
                }.onSuccessWithData {
                    joinLocalRtcChannel(it, reporter, intervalCallback)
                }.onFailure { code, msg ->
                    intervalCallback.onResult(code, msg, null)
                }
            }
        }
    }

    /**
     * Joins the engine's main channel with the token from the server. The result reaches the
     * callback from onJoinChannel, or at once when the engine refuses the join.
     */
    private fun joinLocalRtcChannel(
        token: String,
        event: IntervalEvent,
        callback: IntervalEventCallback<Unit>
    ) {
        RtcControllerImplJoinChannelCallback(this, event, callback).invoke(token)
    }

    override fun leaveRtcChannel(callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "leaveRtcChannel")
        val eventRecord = ApiEvent("leaveRtcChannel")

        val callbackWrapper =
            ApiEventCallback(roomApiReporter, eventRecord, callback)
        // The server leave comes first, and the engine is left only after it succeeds. On failure
        // the engine stays joined and the error is logged.
        launch(callbackWrapper) {
            retrofitRtcService
                .leaveRtcChannel(roomUuid)
                .onSuccess {
                    leaveLocalRtcChannel()
                }.onFailure { code, msg ->
                    RoomLog.e(TAG, "leaveRtcChannel error: code=$code, msg=$msg")
                }
        }
    }

    /**
     * Clears all local media and channel flags before asking the engine to leave, and returns the
     * engine's code. Unlike leaveRtcChannel, it sends nothing to the server.
     */
    fun leaveLocalRtcChannel(): Int {
        val localMember = roomData.localMember
        localMember.isAudioOn = false
        localMember.isVideoOn = false
        localMember.isSharingScreen = false
        localMember.isInRtcChannelOnClientSide = false
        localMember.isInRtcChannelOnServerSide = false
        val ret = rtcRepository.leaveChannel()
        RoomLog.i(TAG, "leaveLocalRtcChannel: result=$ret")
        return ret
    }

    private fun releaseSubChannels() {
        // Each sub-channel is left before it is released, and the map is emptied afterwards.
        for ((_, rtcChannel) in myRtcSubChannels) {
            rtcChannel.instance.leaveChannel()
            rtcChannel.instance.release()
        }
        myRtcSubChannels.clear()
    }

    private fun createSubChannelCallback(channel: String): NERtcChannelCallback =
        object : ChannelCallbackAdapter() {
            override fun onJoinChannel(result: Int, channelId: Long, elapsed: Long, uid: Long) {
                // The engine's sub-channel join result goes through handleResult to the item's
                // listeners. A nonzero result also removes and releases the item.
                notifyRtcSubChannelJoinResult(channel, handleResult(result))
            }

            override fun onRemoteAudioVolumeIndication(
                volumeArray: Array<out NERtcAudioVolumeInfo>?,
                totalVolume: Int
            ) {
                // Sub-channel volumes carry the channel name, so listeners can tell them apart
                // from main-channel ones.
                handleRemoteAudioVolumeIndication(channel, volumeArray, totalVolume)
            }
        }

    /** handle remote audio volume indication
     * @param channel
     * @param volumeArray volume info of the remote users who sent audio
     * @param totalVolume total audio volume of speaker
     */
    internal fun handleRemoteAudioVolumeIndication(
        channel: String?,
        volumeArray: Array<out NERtcAudioVolumeInfo>?,
        totalVolume: Int
    ) {
        // remote rtc uid -> account info
        volumeArray?.let { arr ->
            val volumeInfoList = arr.map { volumeInfo ->
                val roomMember = roomData.getMember(volumeInfo.uid)
                // Speakers whose uid has no room member are dropped. Uids 11 and 12, with only 11
                // known as member a, give one entry for a, and totalVolume is passed on unchanged.
                // A null array notifies nobody.
                roomMember?.let { member -> NEMemberVolumeInfo(member.uuid, volumeInfo.volume) }
            }.filter { notNull -> notNull != null } as List<NEMemberVolumeInfo>
            roomListenerRegistry.notifyListeners {
                it.onRtcRemoteAudioVolumeIndication(
                    channel,
                    volumeInfoList,
                    totalVolume
                )
            }
        }
    }

    override fun joinRtcChannel(channelName: String, callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "joinRtcChannel: channel=$channelName")
        // An empty name fails with -1 directly on the caller's callback, before any ApiEvent
        // exists.
        if (channelName.isEmpty()) {
            with(CallbackExt) {
                callback?.onResult(-1)
            }
            return
        }
        // The room uuid is the main channel, so it takes the main join path with its server token
        // and mutex.
        if (channelName == roomUuid) {
            joinRtcChannel(callback)
            return
        }

        val eventRecord = ApiEvent("joinRtcChannel")
        eventRecord.addParam("cname", channelName)
        val callbackWrapper =
            ApiEventCallback(roomApiReporter, eventRecord, callback)

        // A second call for a channel already being joined only adds its callback to the existing
        // item, so both callers receive the one result.
        val rtcChannel = myRtcSubChannels[channelName]
        if (rtcChannel == null) {
            RoomLog.i(TAG, "create rtc channel($channelName)")
            // If creation fails, -1 is returned and nothing is added to the map.
            val instance = rtcRepository.createRtcChannel(channelName)
            if (instance == null) {
                RoomLog.e(TAG, "create rtc channel($channelName) error")
                with(CallbackExt) {
                    callbackWrapper.onResult(-1)
                }
                return
            }
            // The callback is attached before the item is stored and joined, so the engine's join
            // result cannot arrive unheard.
            instance.setChannelCallback(createSubChannelCallback(channelName))
            val newChannel = NERtcChannelItem(channelName, instance)
            newChannel.addOnJoinListener(callbackWrapper)
            // The item is stored before the token is fetched, so calls arriving during the fetch
            // find it and wait on it.
            myRtcSubChannels[channelName] = newChannel

            launch {
                val tokenResult = executeCatching {
                    fetchRtcTokens(channelName)
                }
                if (tokenResult.isSuccess) {
                    // Only the first token of the fetched list is used for the join.
                    val token = tokenResult.data!!.first()
                    RoomLog.e(TAG, "start join rtc sub channel: $channelName")
                    val ret = newChannel.instance.joinChannel(
                        token,
                        roomData.localMember.rtcUid!!.toLong()
                    )
                    // A nonzero engine return fails the join at once. A return of 0 means the
                    // result will come later through the sub-channel onJoinChannel.
                    if (ret != 0) {
                        notifyRtcSubChannelJoinResult(channelName, handleResult(ret))
                    }
                } else {
                    // A failed token fetch reports the server code and message. If that code is
                    // nonzero, the item is also removed and released.
                    notifyRtcSubChannelJoinResult(channelName, tokenResult.code, tokenResult.msg)
                }
            }
        } else {
            rtcChannel.addOnJoinListener(callbackWrapper)
        }
    }

    internal fun notifyRtcSubChannelJoinResult(
        channel: String,
        code: Int,
        msg: String? = null
    ) {
        RoomLog.e(TAG, "notify join rtc sub channel result: $channel $code $msg")
        val rtcChannelItem = myRtcSubChannels[channel]
        rtcChannelItem?.notifyOnJoinResult(code, msg)
        // Only a failed join removes the item and releases its engine channel. A successful one
        // stays in the map for later calls.
        if (code != 0) {
            myRtcSubChannels.remove(channel)
            rtcChannelItem?.instance?.release()
        }
    }

    /**
     * 离开子频道，通知rtc离开频道并释放
     * @param channelName 频道名
     * @param callback 成功等结果回调
     */
    override fun leaveRtcChannel(channelName: String, callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "leaveRtcChannel: channel=$channelName")
        // The room uuid routes to the main leave, which goes through the server first.
        if (channelName == roomUuid) {
            leaveRtcChannel(callback)
        } else {
            val event = ApiEvent(action = "leaveRtcChannel")
            event.addParam("cname", channelName)
            val callback = ApiEventCallback(roomApiReporter, event, callback)
            // The item is removed from the map before the engine calls, and any exception from
            // leave or release is only logged. The caller gets 0 even when no such channel
            // existed.
            val rtcChannelItem = myRtcSubChannels.remove(channelName)
            rtcChannelItem?.instance?.let {
                runCatching {
                    it.leaveChannel()
                    it.release()
                }.exceptionOrNull()?.let {
                    RoomLog.e(TAG, "leave rtc channel($channelName) error: ${it.message}")
                }
            }
            with(CallbackExt) { callback.onResult(0) }
        }
    }

    /**
     * 发布暂停发布媒体流
     * @param channelName 频道名
     * @param mediaType 媒体流类型
     * @param enable 是否发布
     */
    override fun enableMediaPub(
        channelName: String,
        mediaType: Int,
        enable: Boolean
    ): Int {
        // The report parameters record the channel, media type and flag. The work itself runs
        // inside the block given to reportApi.
        val params = mapOf(
            "cname" to channelName,
            "type" to mediaType,
            "enable" to enable
        )
        return roomApiReporter.reportApi("enableMediaPub", params) {
            EnableMediaPubCall(channelName, this, mediaType, enable).invoke()
        }
    }

    /**
     * 调节频道内所有订阅的音量
     * @param channelName 频道名
     * @param volume 音量
     */
    override fun adjustChannelPlaybackSignalVolume(
        channelName: String,
        volume: Int
    ): Int {
        RoomLog.api(TAG, "adjustChannelPlaybackSignalVolume: channel=$channelName, volume=$volume")
        val params = mapOf(
            "cname" to channelName,
            "volume" to volume
        )
        // An unknown channel name feeds -1 into handleResult instead of calling the engine.
        return roomApiReporter.reportApi("adjustChannelPlaybackSignalVolume", params) {
            handleResult(
                myRtcSubChannels[channelName]?.instance?.adjustChannelPlaybackSignalVolume(volume) ?: -1
            )
        }
    }
    /**
     * 设置采集设备静音
     * @param mute true:录音设备静音，录制没有声音 false:录音设备解除静音
     */
    override fun setRecordDeviceMute(mute: Boolean): Int {
        RoomLog.api(TAG, "setRecordDeviceMute: mute=$mute")
        val event = ApiEvent(action = "setRecordDeviceMute")
        event.addParam("mute", mute)
        // The raw engine code goes into the event, and the caller gets it after handleResult.
        val result = getRtcRepository().setRecordDeviceMute(mute)
        event.setResult(result)
        roomApiReporter.reportEvent(event)
        return handleResult(result)
    }

    internal fun enableMainChannelLocalAudio() {
        // Skipped when capture is already on, so repeat calls do not touch the engine again.
        if (!audioEnabled) {
            val result = getRtcRepository().enableLocalAudio(true)
            RoomLog.i(TAG, "enableLocalAudio: result=$result")
            // The flag is set only on engine success, so a failed enable is tried again on the
            // next call.
            audioEnabled = result == 0
            lastRtcErrorCode = result
            // If the member's audio is off, capture opens at recording volume 0. The open device
            // then sends silence until an unmute restores the volume.
            if (!roomData.localMember.isAudioOn) {
                getRtcRepository().adjustRecordingSignalVolume(0)
            }
        }
    }

    internal fun disableMainChannelLocalAudio() {
        // The flag is reset before the engine call, so even if disabling fails this controller no
        // longer treats capture as on.
        audioEnabled = false
        val result = getRtcRepository().enableLocalAudio(false)
        lastRtcErrorCode = result
    }

    internal fun enableMainChannelLocalVideo() {
        // Video counterpart of the audio helper: the engine is called only while video is not yet
        // enabled, and the flag follows a 0 result.
        if (!videoEnabled) {
            val result = getRtcRepository().enableLocalVideo(true)
            RoomLog.i(TAG, "enableLocalVideo: result=$result")
            videoEnabled = result == 0
            lastRtcErrorCode = result
        }
    }

    internal fun disableMainChannelLocalVideo() {
        // Unlike the enable helper, this always calls the engine, and it resets the flag first.
        videoEnabled = false
        val result = getRtcRepository().enableLocalVideo(false)
        lastRtcErrorCode = result
    }

    /**
     * 关闭麦克风，有关麦克风的rtc接口，都需要入会成功了才能调用
     */
    override fun muteMyAudio(callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "muteMyAudio")
        val event = ApiEvent(action = "muteMyAudio")
        // This overload stops audio publishing as well as muting, and syncs the change to the
        // server.
        muteMyAudioInner(
            false,
            true,
            ApiEventCallback(roomApiReporter, event, callback)
        )
    }
    override fun muteMyAudio(enableMediaPub: Boolean, callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "muteMyAudio: enableMediaPub=$enableMediaPub")
        val event = ApiEvent(action = "muteMyAudio")
        event.addParam("enableMediaPub", enableMediaPub)
        muteMyAudioInner(
            enableMediaPub,
            true,
            ApiEventCallback(roomApiReporter, event, callback)
        )
    }

    private fun muteMyAudioInner(
        enableMediaPub: Boolean,
        needSyncToRemote: Boolean,
        callback: NECallback<in Unit>
    ) {
        RoomLog.i(TAG, "muteMyAudio: enableMediaPub=$enableMediaPub")
        // Acting for another member only removes that member's audio stream on the server, with
        // sequence 0. The local engine and state are untouched.
        if (agentUser != null) {
            launch(callback) {
                val result = retrofitRoomService.deleteMemberStream(roomUuid, agentUser, "audio", 0)
                RoomLog.i(TAG, "muteAudioAsAgent: result=${result.toShortString()}")
                result
            }
        } else {
            launch {
                // Throws when not in the channel on the client side. The caller's callback is not
                // passed to this launch, so the success call in post is the only one this block
                // sends.
                checkInRtcChannelOrThrow()
                // The local state is marked off, as my own change, before the RTC and server steps run.
                roomData.localMember.audioStateOperatorRecord.operator = userUuid
                roomData.localMember.isAudioOn = false
                val event = newMuteAVEvent("audio", true)
                event.beginStep("rtc_mute")
                // Muting lowers the recording volume to 0 instead of closing the device. Capture
                // stays open, and unmuting only has to restore the volume.
                getRtcRepository().adjustRecordingSignalVolume(0)
                // Publishing follows enableMediaPub. False stops sending the stream; true keeps
                // sending it while it carries silence.
                enableAudioPubForMicrophone = enableMediaPub
                // Records the code stored by the last engine call that set lastRtcErrorCode, then
                // resets it.
                event.currentStep()?.setResult(getAndClearRtcError())
                // Any older server sync is cancelled before the new one starts, so only the latest
                // mute request stays in flight.
                cancelSyncAudioMuteStateJob()
                if (needSyncToRemote) {
                    event.beginStep("server_mute")
                    // The sequence is taken now, outside the job, so it follows the order of calls
                    // rather than the order in which jobs run.
                    val actionSequence = getNextAudioActionSequence()
                    syncAudioMuteStateJob = launchSyncMuteStateJob(
                        "audio mute",
                        event
                    ) {
                        retrofitRoomService.deleteMemberStream(roomUuid, userUuid, "audio", actionSequence)
                    }
                } else {
                    // Without a server sync, capture is also switched off locally.
                    disableMainChannelLocalAudio()
                }
                // The callback reports 0 once the local steps are done, without waiting for the
                // server. A failed sync surfaces only through onSyncStateError.
                post {
                    with(CallbackExt) { callback.onResult(0) }
                }
            }
        }
    }

    /**
     * Entry point for other classes in the package to run the private mute logic, for example with
     * needSyncToRemote false.
     */
    internal fun invokeMuteMyAudioInner(
        enableMediaPub: Boolean,
        needSyncToRemote: Boolean,
        callback: NECallback<in Unit>
    ) {
        muteMyAudioInner(enableMediaPub, needSyncToRemote, callback)
    }
    override fun unmuteMyAudio(callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "unmuteMyAudio")
        val event = ApiEvent(action = "unmuteMyAudio")
        // This overload unmutes with publishing on.
        unmuteMyAudioInner(
            true,
            ApiEventCallback(roomApiReporter, event, callback)
        )
    }
    override fun unmuteMyAudio(enableMediaPub: Boolean, callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "unmuteMyAudio: enableMediaPub=$enableMediaPub")
        val event = ApiEvent(action = "unmuteMyAudio")
        event.addParam("enableMediaPub", enableMediaPub)
        unmuteMyAudioInner(
            enableMediaPub,
            ApiEventCallback(roomApiReporter, event, callback)
        )
    }

    private fun unmuteMyAudioInner(
        enableMediaPub: Boolean,
        callback: NECallback<in Unit>
    ) {
        RoomLog.i(TAG, "unmuteMyAudio: enableMediaPub=$enableMediaPub")
        if (agentUser != null) {
            // Acting for another member only asks the server to set that member's audio value to
            // 1, with sequence 0.
            launch(callback) {
                val result =
                    retrofitRoomService.updateMemberStream(
                        roomUuid,
                        agentUser,
                        "audio",
                        mapOf("value" to 1),
                        0
                    )
                RoomLog.i(TAG, "unmuteAudioAsAgent: result=${result.toShortString()}")
                result
            }
        } else {
            launch(callback) {
                checkInRtcChannelOrThrow()
                val event = newMuteAVEvent("audio", false)
                // Unlike mute, unmute waits for the server first. The engine side runs only if the
                // server accepts.
                event.beginStep("server_mute")
                val result =
                    retrofitRoomService.updateMemberStream(
                        roomUuid,
                        userUuid,
                        "audio",
                        mapOf("value" to 1),
                        getNextAudioActionSequence()
                    )
                event.currentStep()?.setResult(result)
                RoomLog.i(TAG, "unmuteMyAudio: ${result.toShortString()}")
                result.onSuccess {
                    // On success, the local side is handed to UnmuteMyAudioAction with this event.
                    // The event is reported whether or not the server call succeeded.
                    UnmuteMyAudioAction(event, enableMediaPub, this@RtcControllerImpl)()
                }.also { RoomReporter.reportEvent(event) }
            }
        }
    }

    private suspend fun cancelSyncAudioConnectStateJob() {
        // Waits for the cancelled job to finish, so an older connect-state request cannot complete
        // after the new one starts.
        syncAudioConnectStateJob?.cancelAndJoin()
        syncAudioConnectStateJob = null
    }

    override fun disconnectMyAudio(callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "disconnectMyAudio")
        val eventCallback = ApiEventCallback<Unit>(roomApiReporter, ApiEvent("disconnectMyAudio"), callback)
        // When acting for another member, only that member's server property is changed
        if (agentUser != null) {
            launch(eventCallback) {
                retrofitRoomService.updateMemberProperty(
                    roomUuid,
                    agentUser,
                    "audioDisconnected",
                    mapOf("value" to 1)
                ).also {
                    RoomLog.i(TAG, "disconnectAudioAsAgent: result=${it.toShortString()}")
                }
            }
            return
        }
        launch {
            checkInRtcChannelOrThrow()
            // The flag changes before the engine and server steps. adjustRecordingSignalVolume and
            // adjustPlaybackSignalVolume read it to decide whether to touch the engine or only
            // remember the volume.
            roomData.localMember.isAudioConnected = false
            rtcDisconnectAudio()
            // Disconnect and reconnect share one job slot, so each cancels the other's pending
            // sync.
            cancelSyncAudioConnectStateJob()
            syncAudioConnectStateJob = launchSyncMuteStateJob("audio connect") {
                retrofitRoomService.updateMemberProperty(
                    roomUuid,
                    roomData.localMember.uuid,
                    "audioDisconnected",
                    mapOf("value" to 1)
                )
            }
            // The caller gets success once the local steps are done. The server outcome reaches
            // only onSyncStateError.
            post {
                eventCallback.onResult(0, null, Unit)
            }
        }
    }

    // Silences capture and playback without leaving the channel
    private fun rtcDisconnectAudio() {
        // Both directions are set to 0. The user's chosen volumes stay in their fields for
        // rtcConnectAudio.
        rtcRepository.adjustRecordingSignalVolume(0)
        rtcRepository.adjustPlaybackSignalVolume(0)
    }

    // Recording volume is only restored while the local microphone is on
    private fun rtcConnectAudio() {
        // Playback is always restored, but recording only when audio is on, so reconnecting while
        // muted keeps the microphone at 0.
        if (roomData.localMember.isAudioOn) {
            restoreRecordingSignalVolume()
        }
        restorePlaybackSignalVolume()
    }

    override fun reconnectMyAudio(callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "reconnectMyAudio")
        val eventCallback = ApiEventCallback<Unit>(roomApiReporter, ApiEvent("reconnectMyAudio"), callback)
        // When acting for another member, only that member's server property is changed
        if (agentUser != null) {
            launch(eventCallback) {
                retrofitRoomService.updateMemberProperty(
                    roomUuid,
                    agentUser,
                    "audioDisconnected",
                    mapOf("value" to 0)
                ).also {
                    RoomLog.i(TAG, "reconnectAudioAsAgent: result=${it.toShortString()}")
                }
            }
            return
        }
        launch {
            checkInRtcChannelOrThrow()
            roomData.localMember.isAudioConnected = true
            rtcConnectAudio()
            cancelSyncAudioConnectStateJob()
            syncAudioConnectStateJob = launchSyncMuteStateJob("audio connect") {
                retrofitRoomService.updateMemberProperty(
                    roomUuid,
                    roomData.localMember.uuid,
                    "audioDisconnected",
                    mapOf("value" to 0)
                )
            }
            post {
                eventCallback.onResult(0, null, Unit)
            }
        }
    }

    private fun updateAudioMediaPubState() {
        // Audio is published if either source needs it: microphone false with loopback true still
        // gives true. Only both false stops publishing.
        val publish = enableAudioPubForMicrophone || enableAudioPubForAudioShare
        RoomLog.i(TAG, "updateAudioMediaPubState: $publish")
        // The engine code is kept so the caller's next getAndClearRtcError can record it.
        lastRtcErrorCode = rtcRepository.enableAudioMediaPub(publish)
    }

    override fun enableMediaPub(mediaType: Int, enable: Boolean): Int {
        RoomLog.api(TAG, "enableMediaPub: $mediaType $enable")
        // Main-channel publishing is forwarded directly, without an ApiEvent.
        return handleResult(rtcRepository.enableMediaPub(mediaType, enable))
    }

    override fun enableAudioAINS(enable: Boolean): Int {
        RoomLog.api(TAG, "enableAudioAINS: $enable")
        val roomApiEvent = ApiEvent("enableAudioAINS")
        roomApiEvent.addParam("enable", enable)
        // When supported, the engine is called and 0 is reported and returned. Otherwise -1 is
        // reported and returned, without an engine call.
        return if (isSupported()) {
            rtcRepository.enableAudioAINS(enable)
            roomApiEvent.setResult(0)
            roomApiReporter.reportEvent(roomApiEvent)
            0
        } else {
            roomApiEvent.setResult(-1)
            roomApiReporter.reportEvent(roomApiEvent)
            -1
        }
    }

    override fun pauseLocalAudioRecording(): Int {
        RoomLog.api(TAG, "pauseLocalAudioRecording")
        val event = ApiEvent("pauseLocalAudioRecording")
        // This mutes the sent stream rather than closing capture; resumeLocalAudioRecording passes
        // false to undo it.
        val code = rtcRepository.muteLocalAudioStream(true)
        event.setResult(code)
        roomApiReporter.reportEvent(event)
        return handleResult(code)
    }

    override fun resumeLocalAudioRecording(): Int {
        RoomLog.api(TAG, "resumeLocalAudioRecording")
        val event = ApiEvent("resumeLocalAudioRecording")
        val code = rtcRepository.muteLocalAudioStream(false)
        event.setResult(code)
        roomApiReporter.reportEvent(event)
        return handleResult(code)
    }

    override fun muteMemberAudio(userUuid: String, callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "muteMemberAudio: user=$userUuid")
        // Mutes another member on the server only, with no sequence number and no ApiEvent. The
        // server outcome goes to the callback.
        launch(callback) {
            retrofitRoomService.deleteMemberStream(roomUuid, userUuid, "audio").also {
                RoomLog.i(TAG, "muteMemberAudio: user=${userUuid}, result=${it.toShortString()}")
            }
        }
    }

  override fun unmuteMemberAudio(userUuid: String, callback: NECallback<Unit>?) {
    RoomLog.api("RtcControllerImpl", "unmuteMemberAudio: user=$userUuid")
    launch(callback) {
      // Unmuting another member only asks the server to set their audio value to 1; the engine is
      // not touched.
      retrofitRoomService.updateMemberStream(roomUuid, userUuid, "audio", mapOf("value" to 1))
        .also {
          RoomLog.i("RtcControllerImpl", "unmuteMemberAudio: user=$userUuid, result=${it.toShortString()}")
        }
    }
  }

  override fun muteMemberVideo(userUuid: String, callback: NECallback<Unit>?) {
    RoomLog.api("RtcControllerImpl", "muteMemberVideo: user=$userUuid")
    launch(callback) {
      retrofitRoomService.deleteMemberStream(roomUuid, userUuid, "video")
        .also { RoomLog.i("RtcControllerImpl", "muteMemberVideo: user=$userUuid, result=${it.toShortString()}") }
    }
  }

  override fun unmuteMemberVideo(userUuid: String, callback: NECallback<Unit>?) {
    RoomLog.api("RtcControllerImpl", "unmuteMemberVideo: user=$userUuid")
    launch(callback) {
      retrofitRoomService.updateMemberStream(roomUuid, userUuid, "video", mapOf("value" to 1))
        .also {
          RoomLog.i("RtcControllerImpl", "unmuteMemberVideo: user=$userUuid, result=${it.toShortString()}")
        }
    }
  }

  override fun muteMyVideo(callback: NECallback<Unit>?) {
    RoomLog.api("RtcControllerImpl", "muteMyVideo")
    muteMyVideoInner(true, callback)
  }

  private fun muteMyVideoInner(needSyncToRemote: Boolean, callback: NECallback<Unit>?) {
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
      // The event wrapper is built inside the coroutine and completed only at the end, through
      // post.
      val event = ApiEvent("muteMyVideo")
      val apiCallback = ApiEventCallback(roomApiReporter, event, callback)
      checkInRtcChannelOrThrow()
      // The local flag is cleared before the RTC call and stays false even if that call reports an
      // error. It is my own change, so the room does not sync it back to the engine.
      roomData.localMember.videoStateOperatorRecord.operator = userUuid
      roomData.localMember.isVideoOn = false
      val opeEvent = newMuteAVEvent("video", true)
      opeEvent.beginStep("rtc_mute")
      // Video mute closes capture outright, unlike audio mute, which only zeroes the volume.
      disableMainChannelLocalVideo()
      opeEvent.currentStep()?.setResult(getAndClearRtcError())
      cancelSyncVideoMuteStateJob()
      // With needSyncToRemote false, only the local engine changes and no server request is made.
      if (needSyncToRemote) {
        opeEvent.beginStep("server_mute")
        val sn = getNextVideoActionSequence()
        syncVideoMuteStateJob = launchSyncMuteStateJob("video mute", opeEvent) {
          retrofitRoomService.deleteMemberStream(roomUuid, userUuid, "video", sn)
            .also { RoomLog.i("RtcControllerImpl", "muteMyVideo: ${it.toShortString()}") }
        }
      }
      // Success is reported once the local steps finish, whatever the server sync later returns.
      post {
        apiCallback.onResult(0, null, null)
      }
    }
  }

  /**
   * Package-level entry to the private video mute, which lets callers skip the server sync.
   */
  internal fun invokeMuteMyVideoInner(needSyncToRemote: Boolean, callback: NECallback<Unit>?) =
    muteMyVideoInner(needSyncToRemote, callback)

  override fun unmuteMyVideo(callback: NECallback<Unit>?) {
    RoomLog.api("RtcControllerImpl", "unmuteMyVideo")
    if (agentUser != null) {
      launch(callback) {
        retrofitRoomService.updateMemberStream(roomUuid, agentUser, "video", mapOf("value" to 1), 0)
          .also { RoomLog.i("RtcControllerImpl", "unmuteVideoAsAgent: result=${it.toShortString()}") }
      }
      return
    }
    val event = ApiEvent("unmuteMyVideo")
    // The ApiEvent wrapper is handed to launch, while the interval event below tracks the server
    // and engine steps separately.
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      checkInRtcChannelOrThrow()
      // The server is updated first; the local video is only enabled once that succeeds
      val opeEvent = newMuteAVEvent("video", false)
      opeEvent.beginStep("server_mute")
      // The sequence is taken before the request, so it follows call order.
      val sn = getNextVideoActionSequence()
      retrofitRoomService.updateMemberStream(roomUuid, userUuid, "video", mapOf("value" to 1), sn)
        .also {
          opeEvent.currentStep()?.setResult(it)
        }.also {
          RoomLog.i("RtcControllerImpl", "unmuteMyVideo: ${it.toShortString()}")
        }.onSuccess {
          opeEvent.beginStep("rtc_unmute")
          // Capture is enabled before isVideoOn is set, and the local user is recorded as the
          // operator.
          enableMainChannelLocalVideo()
          roomData.localMember.videoStateOperatorRecord.operator = userUuid
          roomData.localMember.isVideoOn = true
          opeEvent.currentStep()?.setResult(getAndClearRtcError())
        }.also {
          // The interval event is reported for success and failure alike.
          RoomReporter.reportEvent(opeEvent)
        }
    }
  }

  override fun pauseLocalVideoCapture(): Int {
    RoomLog.api("RtcControllerImpl", "pauseLocalVideoCapture")
    val event = ApiEvent("pauseLocalVideoCapture")
    // Mutes the sent video stream without closing capture; resume passes false to undo it.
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
   * Brings the engine in line with isAudioOn. Off stops microphone publishing and zeroes the
   * volume while leaving capture open. On enables capture, publishes, and restores the user's
   * volume.
   */
  internal fun syncLocalAudioMuteState() {
    RoomLog.i("RtcControllerImpl", "syncLocalAudioMuteState")
    if (roomData.localMember.isAudioOn.not()) {
      enableAudioPubForMicrophone = false
      getRtcRepository().adjustRecordingSignalVolume(0)
    } else {
      enableMainChannelLocalAudio()
      enableAudioPubForMicrophone = true
      restoreRecordingSignalVolume()
    }
  }

  /**
   * Video counterpart of the audio sync: capture follows isVideoOn directly, closed when off and
   * opened when on.
   */
  internal fun syncLocalVideoMuteState() {
    RoomLog.i("RtcControllerImpl", "syncLocalVideoMuteState")
    if (roomData.localMember.isVideoOn.not()) {
      disableMainChannelLocalVideo()
    } else {
      enableMainChannelLocalVideo()
    }
  }

  override fun enableLoopbackRecording(
    enable: Boolean,
    mediaProjectionResultIntent: Intent,
    mediaProjectionCallback: MediaProjection.Callback
  ): Int {
    RoomLog.api("RtcControllerImpl", "enableLoopbackRecording: enable=$enable")
    val apiEvent = ApiEvent("enableLoopbackRecording")
    apiEvent.addParam("enable", enable)
    // Enabling loopback needs local audio capture. If enabling it fails, -1 is reported without
    // calling the engine for loopback.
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

    // The engine gets the projection intent and callback, and its code goes through handleResult
    // before any flag changes.
    val result = rtcRepository.enableLoopbackRecording(
        enable,
        mediaProjectionResultIntent,
        mediaProjectionCallback
    ).handleResult()
    RoomLog.i("RtcControllerImpl", "enableLoopbackRecording: enable=$enable, result=$result")
    // Only a successful engine call updates the loopback publish flag. Disabling therefore also
    // stops publishing, unless the microphone still needs it.
    if (result == 0) {
      enableAudioPubForAudioShare = enable
    }
    apiEvent.setResult(result)
    roomApiReporter.reportEvent(apiEvent)
    return result
  }

  /**
   * Adjusts only the loopback volume, without ApiEvent reporting.
   */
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
      // The client-side channel flag is checked first. Outside the channel the caller gets -1 and
      // no server request is made.
      if (!myself.isInRtcChannelOnClientSide) {
        with(CallbackExt) {
          callbackImpl.onResult(
              -1,
              "Not in rtc channel"
          )
        }
        return@launch
      }
      // Without screen params on the role, the engine's default screen config is used. With them,
      // the profile and frame rate come from the role, with motion and quality preferred.
      val screenConfig = NERtcScreenConfig()
      roomData.localMember.role.params?.screen?.let {
        screenConfig.videoProfile = RtcUtils.getRtcVideoProfile(it.videoProfile)
        screenConfig.frameRate = RtcUtils.getRtcVideoFrameRate(it.fps)
        screenConfig.contentPrefer = NERtcScreenConfig.NERtcSubStreamContentPrefer.CONTENT_PREFER_MOTION
        screenConfig.degradationPrefer = NERtcEncodeConfig.NERtcDegradationPreference.DEGRADATION_MAINTAIN_QUALITY
      }
      // The server is asked to open the sub video stream first. Capture starts only if it agrees,
      // and the engine's code becomes the caller's result.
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
      // Stopping when not sharing gives -1 without a server call.
      val result = if (roomData.localMember.isSharingScreen.not()) {
        NEResult<Unit>(-1, "0", "Local member is not sharing screen")
      } else {
        val result = retrofitRoomService.deleteMemberStream(
                roomUuid,
                userUuid,
                "subVideo"
        )
        RoomLog.i("RtcControllerImpl", "stopLocalScreenShare: ${result.toShortString()}")
        // Capture stops only after the server has removed the stream.
        result.onSuccess { rtcRepository.stopScreenCapture() }
      }
      result
    }
  }

  /**
   * Stops engine capture whenever the member's state says it is not sharing. Nothing is started
   * when it is sharing.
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
      // An unknown member, or one not sharing, yields -1 without a server call. Otherwise only the
      // server stream is removed; the engine is not touched here.
      val result = if (member == null || !member.isSharingScreen) {
        NEResult<Unit>(-1, "0", "User($userUuid) is not sharing screen")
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
    // An unknown user, or an rtcUid that does not convert, returns -1 before the event is
    // reported.
    val rtcUid = roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
        ?: return -1
    val result = rtcRepository.subscribeRemoteAudioSubStream(rtcUid, true)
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

  override fun setupLocalVideoRender(videoRender: IVideoRender): Int {
    RoomLog.api("RtcControllerImpl", "setupLocalVideoRender: videoRender=$videoRender")
    // Local render setup is forwarded without an ApiEvent.
    return rtcRepository.setupLocalVideoCanvas(videoRender).handleResult()
  }

  override fun setupRemoteVideoCanvas(videoView: NERoomVideoView, userUuid: String): Int {
    RoomLog.api("RtcControllerImpl", "setupRemoteVideoCanvas，userUuid:$userUuid")
    val apiEvent = ApiEvent("setupRemoteVideoCanvas")
    apiEvent.addParam("userUuid", userUuid)
    // Remote canvases need the member's numeric rtc uid. Without it, the call returns -1 and
    // nothing is reported.
    val rtcUid = roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
        ?: return -1
    val result = rtcRepository.setupRemoteVideoCanvas(videoView?.rtcVideoView, rtcUid)
    apiEvent.setResult(result)
    roomApiReporter.reportEvent(apiEvent)
    return result.handleResult()
  }

  override fun setupRemoteVideoRender(videoRender: IVideoRender, userUuid: String): Int {
    RoomLog.api("RtcControllerImpl", "setupRemoteVideoRender: videoRender=$videoRender, userUuid=$userUuid")
    val apiEvent = ApiEvent("setupRemoteVideoCanvas")
    apiEvent.addParam("userUuid", userUuid)
    val rtcUid = roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
        ?: return -1
    val result = rtcRepository.setupRemoteVideoCanvas(videoRender, rtcUid)
    apiEvent.setResult(result)
    roomApiReporter.reportEvent(apiEvent)
    return result.handleResult()
  }

  override fun setupRemoteVideoSubStreamCanvas(videoView: NERoomVideoView, userUuid: String): Int {
    RoomLog.api("RtcControllerImpl", "setupRemoteSubStreamVideoCanvas,uid:$userUuid")
    val uid = roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
      ?: return -1
    return rtcRepository
      .setupRemoteSubStreamVideoCanvas(videoView?.rtcVideoView, uid)
      .handleResult()
  }

  override fun setupRemoteVideoSubStreamRender(
    videoRender: IVideoRender,
    userUuid: String,
  ): Int {
    RoomLog.api("RtcControllerImpl", "setupRemoteSubStreamVideoRender: videoRender=$videoRender, userUuid=$userUuid")
    val uid = roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
      ?: return -1
    return rtcRepository
      .setupRemoteSubStreamVideoCanvas(videoRender, uid)
      .handleResult()
  }

  override fun adjustUserPlaybackSignalVolume(userUuid: String, volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "adjustUserPlaybackSignalVolume,uid:$userUuid")
    val rtcUid = roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
      ?: return -1
    // Unknown users return -1. Otherwise the engine code goes through handleResult, with nothing
    // reported.
    return rtcRepository.adjustUserPlaybackSignalVolume(rtcUid, volume).handleResult()
  }

  override fun startChannelMediaRelay(callback: NECallback<Unit>?) {
    RoomLog.api("RtcControllerImpl", "startChannelMediaRelay")
    launch {
      // The relay token comes from the same server call as the main-channel join. The destination
      // is this room's channel and rtc uid, with 0 when the uid does not convert.
      retrofitRtcService
        .joinRtcChannel(roomUuid)
        .onSuccessWithData { rtcToken: String ->
          callback?.onResult(0, null, Unit)
          rtcRepository.startChannelMediaRelay(
            ChannelMediaRelayConfiguration(rtcToken, roomUuid, rtcUid.toLongOrNull() ?: 0L)
          )
        }
        .onFailure { code, msg ->
          RoomLog.e("RtcControllerImpl", "channelMediaRelay error code: $code , msg: $msg")
          callback?.onResult(code, msg, null)
        }
    }
  }

  override fun stopChannelMediaRelay(): Int {
    RoomLog.api("RtcControllerImpl", "stopChannelMediaRelay")
    return rtcRepository.stopChannelMediaRelay().handleResult()
  }

  override fun pushExternalVideoFrame(frame: NERoomVideoFrame): Int {
    // The engine's boolean becomes 0 for true and -1 for false.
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
    // Reported only when the member resolves; unknown users return -1.
    return roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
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
    return roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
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
    return roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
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
    return roomData.uid2members[userUuid]?.rtcUid?.toLongOrNull()
      ?.let {
        rtcRepository
          .subscribeRemoteAudioStream(it, false)
          .apply {
            apiEvent.setResult(this)
            roomApiReporter.reportEvent(apiEvent)
          }.handleResult()
      } ?: -1
  }

  /**
   * Returns the first member in uid2members marked as sharing, or null when none is.
   */
  override fun getScreenSharingUserUuid(): String? =
    roomData.uid2members.values.firstOrNull { it.isSharingScreen }?.userUuid

  fun onMemberRoleChanged(member: NERoomMember) {
    // Acts only for the local member, and only when RTC is supported. Other members' role changes
    // are ignored here.
    if (member.uuid == roomData.localMember.uuid && isSupported()) {
      val roleName = member.role.name
      RoomLog.i("RtcControllerImpl", "handleStreamsPermission roleName:$roleName")
      // Stream permissions come from the room template fixed at construction, not from the member.
      val streams = templateResult.permissions.member.streams
      // Each stream kind is checked only when the template lists roles for it. If the new role is
      // not allowed, an active stream of that kind is stopped; for example, with audio roles host
      // and cohost.self, a new role of audience mutes audio if it is on.
      if (needCheckAudioPermission(streams) && !hasAudioPermission(
          streams,
          roleName
        )
      ) {
        if (member.isAudioOn) {
          // Mute and stop results are only logged. The role config below is applied without
          // waiting for them.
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
        if (member.isSharingScreen) {
          stopScreenShare { code, message, _ ->
            RoomLog.i("RtcControllerImpl", "handleStreamsPermission stopScreenShare code:$code,message:$message")
          }
        }
      }
      // The new role's RTC settings are applied after any stops are started.
      initLocalRtcConfigByMyRole()
    }
  }

  private fun hasAudioPermission(streams: PermissionStreams, role: String?): Boolean =
    hasPermission(streams.audio.roles, role)

  private fun hasVideoPermission(streams: PermissionStreams, role: String?): Boolean =
    hasPermission(streams.video?.roles, role)

  private fun hasSubVideoPermission(streams: PermissionStreams, role: String?): Boolean =
    hasPermission(streams.subVideo?.roles, role)

  /**
   * An empty or missing role list means the stream is not restricted.
   */
  private fun needCheckAudioPermission(streams: PermissionStreams): Boolean =
    !streams.audio.roles.isNullOrEmpty()

  private fun needCheckVideoPermission(streams: PermissionStreams): Boolean =
    streams.video?.roles.isNullOrEmpty().not()

  private fun needCheckSubVideoPermission(streams: PermissionStreams): Boolean =
    streams.subVideo?.roles.isNullOrEmpty().not()

  // A role is granted when it is listed by name or with the ".self" suffix.
  private fun hasPermission(roles: List<String>?, role: String?): Boolean =
    if (roles.isNullOrEmpty()) {
      false
    } else {
      // Role cohost passes with roles cohost or cohost.self. A null role compares against the
      // strings null and null.self.
      roles.any { it == role || it == "${role}.self" }
    }

  private fun ChannelMediaRelayConfiguration(
    channelMediaRelayInfo: String,
    cname: String,
    uid: Long,
  ): NERtcMediaRelayParam.ChannelMediaRelayConfiguration {
    // The destination is registered under cname with the token, channel name and uid.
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
    // Unsupported rooms report false without asking the engine.
    return isSupported() && rtcRepository.isSpeakerphoneOn()
  }

  override fun stopAudioDump(): Int {
    return rtcRepository.stopAudioDump().handleResult()
  }

  override fun startAudioDump(type: NEAudioDumpType): Int {
    // Dump types map to engine codes: PCM 0, ALL 1, WAV 2.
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
    // Voice activity detection defaults to off, and the next overload targets the main channel.
    return enableAudioVolumeIndication(enable, interval, false)
  }

  override fun enableAudioVolumeIndication(
    enable: Boolean,
    interval: Int,
    enableVad: Boolean,
  ): Int {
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
    // The main channel goes to the repository, and any other name goes to the sub-channel, where
    // an unknown name gives -1. Both outcomes are reported.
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

  internal fun invokeSubChannelApi(channelName: String, api: NERtcChannel.() -> Int): Int {
    // Runs api on the named sub-channel's engine object and passes its code through handleResult.
    // A missing channel returns -1 without calling handleResult.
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
    // Disabling passes volume 0 with the flag false.
    return rtcRepository.enableEarBack(false, 0)
      .apply {
        apiEvent.setResult(this)
        roomApiReporter.reportEvent(apiEvent)
      }
      .handleResult()
  }

  override fun startAudioMixing(option: NERoomCreateAudioMixingOption): Int {
    RoomLog.api("RtcControllerImpl", "startAudioMixing: option=$option")
    val event = ApiEvent("startAudioMixing")
    event.addParam("options", option)
    val result = getRtcRepository().startAudioMixing(
      NERtcCreateAudioMixingOption().apply {
        path = option.path
        loopCount = option.loopCount
        sendEnabled = option.sendEnabled
        sendVolume = option.sendVolume
        playbackEnabled = option.playbackEnabled
        playbackVolume = option.playbackVolume
        startTimeStamp = option.startTimeStamp
        // Only the Sub stream type selects the engine's sub stream; every other value sends on the
        // main stream.
        sendWithAudioType = if (option.sendWithAudioType == NERoomRtcAudioStreamType.NERtcAudioStreamTypeSub) {
          NERtcAudioStreamType.kNERtcAudioStreamTypeSub
        } else {
          NERtcAudioStreamType.kNERtcAudioStreamTypeMain
        }
      }
    )
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun pauseAudioMixing(): Int {
    RoomLog.api("RtcControllerImpl", "pauseAudioMixing")
    val event = ApiEvent("pauseAudioMixing")
    val result = getRtcRepository().pauseAudioMixing()
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun resumeAudioMixing(): Int {
    RoomLog.api("RtcControllerImpl", "resumeAudioMixing")
    val event = ApiEvent("resumeAudioMixing")
    val result = getRtcRepository().resumeAudioMixing()
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun getAudioMixingCurrentPosition(): Long {
    RoomLog.api("RtcControllerImpl", "getAudioMixingCurrentPosition")
    // Position queries return the engine value directly, without handleResult or reporting.
    return getRtcRepository().getAudioMixingCurrentPosition()
  }

  override fun playEffect(effectId: Int, option: NERoomCreateAudioEffectOption): Int {
    RoomLog.api("RtcControllerImpl", "playEffect: effectId=$effectId, option=$option")
    val event = ApiEvent("playEffect")
    event.addParam("effectId", effectId)
    event.addParam("options", option)
    val result = getRtcRepository().playEffect(
      effectId,
      NERtcCreateAudioEffectOption().apply {
        path = option.path
        loopCount = option.loopCount
        sendEnabled = option.sendEnabled
        sendVolume = option.sendVolume
        playbackEnabled = option.playbackEnabled
        playbackVolume = option.playbackVolume
        startTimestamp = option.startTimestamp
        // Effects also carry startTimestamp and progressInterval, which the mixing options do not.
        progressInterval = option.progressInterval
        sendWithAudioType = if (option.sendWithAudioType == NERoomRtcAudioStreamType.NERtcAudioStreamTypeSub) {
          NERtcAudioStreamType.kNERtcAudioStreamTypeSub
        } else {
          NERtcAudioStreamType.kNERtcAudioStreamTypeMain
        }
      }
    )
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun getEffectCurrentPositionWithId(effectId: Int): Long {
    RoomLog.api("RtcControllerImpl", "getEffectCurrentPositionWithId: effectId=$effectId")
    return getRtcRepository().getEffectCurrentPositionWithId(effectId)
  }

  override fun getEffectDurationWithId(effectId: Int): Long {
    RoomLog.api("RtcControllerImpl", "getEffectDurationWithId: effectId=$effectId")
    return getRtcRepository().getEffectDurationWithId(effectId)
  }

  override fun setEffectPositionWithId(effectId: Int, pos: Long): Int {
    RoomLog.api("RtcControllerImpl", "setEffectPositionWithId: effectId=$effectId, pos=$pos")
    return handleResult(getRtcRepository().setEffectPositionWithId(effectId, pos))
  }

  override fun stopAudioMixing(): Int {
    RoomLog.api("RtcControllerImpl", "stopAudioMixing")
    val event = ApiEvent("stopAudioMixing")
    val result = getRtcRepository().stopAudioMixing()
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun stopEffect(effectId: Int): Int {
    RoomLog.api("RtcControllerImpl", "stopEffect: effectId=$effectId")
    val event = ApiEvent("stopEffect")
    event.addParam("effectId", effectId)
    val result = getRtcRepository().stopEffect(effectId)
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun setAudioMixingSendVolume(volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "setAudioMixingSendVolume: volume=$volume")
    // Volume setters pass through handleResult but are not reported as events.
    return handleResult(getRtcRepository().setAudioMixingSendVolume(volume))
  }

  override fun setAudioMixingPlaybackVolume(volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "setAudioMixingPlaybackVolume: volume=$volume")
    return handleResult(getRtcRepository().setAudioMixingPlaybackVolume(volume))
  }

  override fun setEffectSendVolume(effectId: Int, volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "setEffectSendVolume: effectId=$effectId, volume=$volume")
    return handleResult(getRtcRepository().setEffectSendVolume(effectId, volume))
  }

  override fun getEffectSendVolume(effectId: Int): Int {
    RoomLog.api("RtcControllerImpl", "getEffectSendVolume: effectId=$effectId")
    return getRtcRepository().getEffectSendVolume(effectId)
  }

  override fun setEffectPlaybackVolume(effectId: Int, volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "setEffectPlaybackVolume: effectId=$effectId, volume=$volume")
    return handleResult(getRtcRepository().setEffectPlaybackVolume(effectId, volume))
  }

  override fun getEffectPlaybackVolume(effectId: Int): Int {
    RoomLog.api("RtcControllerImpl", "getEffectPlaybackVolume: effectId=$effectId")
    return getRtcRepository().getEffectPlaybackVolume(effectId)
  }

  override fun stopAllEffects(): Int {
    RoomLog.api("RtcControllerImpl", "stopAllEffects")
    val event = ApiEvent("stopAllEffects")
    val result = getRtcRepository().stopAllEffects()
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun pauseEffect(effectId: Int): Int {
    RoomLog.api("RtcControllerImpl", "pauseEffect: effectId=$effectId")
    val event = ApiEvent("pauseEffect")
    event.addParam("effectId", effectId)
    val result = getRtcRepository().pauseEffect(effectId)
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun resumeEffect(effectId: Int): Int {
    RoomLog.api("RtcControllerImpl", "resumeEffect: effectId=$effectId")
    val event = ApiEvent("resumeEffect")
    event.addParam("effectId", effectId)
    val result = getRtcRepository().resumeEffect(effectId)
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun setEffectPosition(effectId: Int, pos: Long): Int {
    RoomLog.api("RtcControllerImpl", "setEffectPosition: effectId=$effectId, pos=$pos")
    return handleResult(getRtcRepository().setEffectPosition(effectId, pos))
  }

  override fun setEffectPitch(effectId: Int, pitch: Int): Int {
    RoomLog.api("RtcControllerImpl", "setEffectPitch: effectId=$effectId, pitch=$pitch")
    return handleResult(getRtcRepository().setEffectPitch(effectId, pitch))
  }

  override fun getEffectPitch(effectId: Int): Int {
    RoomLog.api("RtcControllerImpl", "getEffectPitch: effectId=$effectId")
    return getRtcRepository().getEffectPitch(effectId)
  }

  override fun setAudioMixingPitch(pitch: Int): Int {
    RoomLog.api("RtcControllerImpl", "setAudioMixingPitch: pitch=$pitch")
    return handleResult(getRtcRepository().setAudioMixingPitch(pitch))
  }

  override fun getAudioMixingPitch(): Int {
    RoomLog.api("RtcControllerImpl", "getAudioMixingPitch")
    return getRtcRepository().getAudioMixingPitch()
  }

  override fun getParameter(parameterKey: String, extraInfo: String): String {
    RoomLog.api("RtcControllerImpl", "getParameter: parameterKey=$parameterKey, extraInfo=$extraInfo")
    // Returns the engine's string unchanged.
    return getRtcRepository().getParameter(parameterKey, extraInfo)
  }

  override fun getNtpTimeOffset(): Long {
    RoomLog.api("RtcControllerImpl", "getNtpTimeOffset")
    return getRtcRepository().getNtpTimeOffset()
  }

  override fun setStreamAlignmentProperty(enable: Boolean) {
    RoomLog.api("RtcControllerImpl", "setStreamAlignmentProperty: enable=$enable")
    val event = ApiEvent("setStreamAlignmentProperty")
    event.addParam("enable", enable)
    // The engine call's outcome is not read here, so the event always records 0.
    getRtcRepository().setStreamAlignmentProperty(enable)
    event.setResult(0)
    roomApiReporter.reportEvent(event)
  }

  override fun setAudioSubscribeOnlyBy(uidList: List<String>) {
    RoomLog.api("RtcControllerImpl", "setAudioSubscribeOnlyBy: uidList=$uidList")
    val event = ApiEvent("setAudioSubscribeOnlyBy")
    event.addParam("userUuids", uidList)
    // Map user uuids to RTC uids, skipping unknown members and non-numeric ids
    val rtcUidList = uidList.mapNotNull {
      val rtcUidStr = roomData.uid2members[it]?.rtcUid
      // Entries whose conversion yields null are dropped. Users a and b, with only a known, give
      // one uid, and an empty list sends an empty array.
      return@mapNotNull rtcUidStr.toLongOrNull()
    }.toTypedArray()
    getRtcRepository().setAudioSubscribeOnlyBy(rtcUidList.toLongArray())
    event.setResult(0)
    roomApiReporter.reportEvent(event)
  }

  override fun sendSEIMsg(seiMsg: String) {
    // Sent as is, without logging or reporting.
    getRtcRepository().sendSEIMsg(seiMsg)
  }

  override fun setLocalVoiceReverbParam(param: NERoomReverbParam): Int {
    RoomLog.api("RtcControllerImpl", "setLocalVoiceReverbParam: param=$param")
    // Each reverb field is copied one to one into the engine type.
    return handleResult(
      getRtcRepository().setLocalVoiceReverbParam(
        NERtcReverbParam().apply {
          wetGain = param.wetGain
          dryGain = param.dryGain
          damping = param.damping
          decayTime = param.decayTime
          preDelay = param.preDelay
          roomSize = param.roomSize
        }
      )
    )
  }

  override fun setLocalVoiceEqualization(bandFrequency: Int, bandGain: Int): Int {
    RoomLog.api(
      "RtcControllerImpl",
      "setLocalVoiceEqualization: bandFrequency=$bandFrequency, bandGain=$bandGain"
    )
    return handleResult(getRtcRepository().setLocalVoiceEqualization(bandFrequency, bandGain))
  }

  override fun setLocalVoicePitch(pitch: Double): Int {
    RoomLog.api("RtcControllerImpl", "setLocalVoicePitch: pitch=$pitch")
    return handleResult(getRtcRepository().setLocalVoicePitch(pitch))
  }

  // Reapplies the recording volume the user set, or defVolume if none was set
  internal fun restoreRecordingSignalVolume(defVolume: Int = 100) {
    // With no user value, the default 100 is applied. After the user has set 150, 150 is applied
    // instead.
    getRtcRepository().adjustRecordingSignalVolume(
      if (userSetRecordingSignalVolume != -1) userSetRecordingSignalVolume else defVolume
    )
  }

  override fun adjustRecordingSignalVolume(volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "adjustRecordingSignalVolume: volume=$volume")
    // The engine is touched only while audio is both on and connected, because at other times the
    // recording volume is held at 0.
    return if (roomData.localMember.isAudioOn && roomData.localMember.isAudioConnected) {
      val res = getRtcRepository().adjustRecordingSignalVolume(volume)
      if (res == 0) {
        // Remembered only on engine success.
        userSetRecordingSignalVolume = volume
      }
      res
    } else {
      // When muted or disconnected, the value is only stored for the next restore. 150 returns 0
      // and is applied on unmute or reconnect, while 500 returns -1 and keeps the old value.
      if (volume in 0..400) {
        userSetRecordingSignalVolume = volume
        0
      } else {
        -1
      }
    }
  }

  // Reapplies the playback volume the user set, or defVolume if none was set
  private fun restorePlaybackSignalVolume(defVolume: Int = 100) {
    // Same fallback as restoreRecordingSignalVolume, applied to playback.
    getRtcRepository().adjustPlaybackSignalVolume(
      if (userSetPlaybackSignalVolume != -1) userSetPlaybackSignalVolume else defVolume
    )
  }

  override fun adjustPlaybackSignalVolume(volume: Int): Int {
    RoomLog.api("RtcControllerImpl", "adjustPlaybackSignalVolume: volume=$volume")
    // Playback depends only on isAudioConnected, since muting does not touch playback volume.
    return if (!roomData.localMember.isAudioConnected) {
      if (volume in 0..400) {
        userSetPlaybackSignalVolume = volume
        0
      } else {
        -1
      }
    } else {
      val res = getRtcRepository().adjustPlaybackSignalVolume(volume)
      if (res == 0) {
        userSetPlaybackSignalVolume = volume
      }
      res
    }
  }

  override fun setAudioProfile(profile: Int, scenario: Int): Int {
    RoomLog.api("RtcControllerImpl", "setAudioProfile: profile=$profile, scenario=$scenario")
    // Takes raw engine profile values, unlike the role-based setup, which converts through
    // RtcUtils.
    return handleResult(getRtcRepository().setLocalAudioProfile(profile, scenario))
  }

  override fun setChannelProfile(value: Int): Int {
    RoomLog.api("RtcControllerImpl", "setChannelProfile: value=$value")
    return handleResult(getRtcRepository().setChannelProfile(value))
  }

  override fun setRecordingAudioFrameParameters(format: NERoomRtcAudioFrameRequestFormat): Int {
    RoomLog.api("RtcControllerImpl", "setRecordingAudioFrameParameters: format=$format")
    // The kit format's channels, sample rate and mode are copied into a new engine request format.
    return handleResult(
      getRtcRepository().setRecordingAudioFrameParameters(
        NERtcAudioFrameRequestFormat().apply {
          setChannels(format.channels)
          setSampleRate(format.sampleRate)
          setOpMode(format.opMode)
        }
      )
    )
  }

  override fun setMixedAudioFrameParameters(format: NERoomRtcAudioFrameRequestFormat): Int {
    RoomLog.api("RtcControllerImpl", "setMixedAudioFrameParameters: format=$format")
    return handleResult(
      getRtcRepository().setMixedAudioFrameParameters(
        NERtcAudioFrameRequestFormat().apply {
          setChannels(format.channels)
          setSampleRate(format.sampleRate)
          setOpMode(format.opMode)
        }
      )
    )
  }

  override fun setAudioFrameObserver(observer: NERoomRtcAudioFrameObserver): Int {
    RoomLog.api("RtcControllerImpl", "setAudioFrameObserver: observer=$observer")
    return handleResult(
      getRtcRepository().setAudioFrameObserver(
        if (observer == null) null else RtcAudioFrameObserverAdapter(
          observer,
          roomData
        )
      )
    )
  }

  override fun enableLocalSubStreamAudio(): Int {
    RoomLog.api("RtcControllerImpl", "enableLocalSubStreamAudio")
    val event = ApiEvent("enableLocalSubStreamAudio")
    val result = getRtcRepository().enableLocalSubStreamAudio(true)
    event.setResult(result)
    roomApiReporter.reportEvent(event)
    return handleResult(result)
  }

  override fun disableLocalSubStreamAudio(): Int {
    RoomLog.api(TAG, "disableLocalSubStreamAudio")
    val event = ApiEvent("enableLocalSubStreamAudio")
    val ret = rtcRepository.enableLocalSubStreamAudio(false)
    event.setResult(ret)
    roomApiReporter.reportEvent(event)
    return handleResult(ret)
  }

  override fun enableLocalAudio(channelName: String, enable: Boolean): Int {
    // Channel-specific local audio is forwarded to the repository inside reportApi, with the
    // channel name and flag as report parameters.
    return roomApiReporter.reportApi(
      API_NAME_ENABLE_LOCAL_AUDIO,
      mapOf("cname" to channelName, "enable" to enable),
      { handleResult(rtcRepository.enableLocalAudio(channelName, enable)) },
    )
  }

  override fun setClientRole(role: Int): Int {
    // Sets the engine client role directly. initLocalRtcConfigByMyRole can set it again on the
    // next local role change.
    RoomLog.api(TAG, "setClientRole: role=$role")
    val event = ApiEvent(API_NAME_SET_CLIENT_ROLE)
    event.addParam("role", role)
    val ret = rtcRepository.setClientRole(role)
    event.setResult(ret)
    roomApiReporter.reportEvent(event)
    return handleResult(ret)
  }

  override fun setParameters(parameter: String, value: Any?) {
    RoomLog.api(TAG, "setParameters: parameter=$parameter, value=$value")
    rtcRepository.setParameters(parameter, value)
  }

  override fun enableEncryption(gmEncryptKey: String, encryptionMode: NEEncryptionMode?): Int {
    // The key is masked as *** in both the log and the event, so neither records it.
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
    return handleResult(rtcRepository.disableEncryption())
  }

  /**
   * 禁止成员音频
   */
  override fun banMemberAudio(
    userUuid: String,
    duration: Long,
    notifyExt: String,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api(
      TAG,
      "banMemberAudio userUuid=$userUuid, duration=$duration, notifyExt=$notifyExt，callback=$callback"
    )
    // Sends a server mute for the member with a duration and note. banMemberVideo differs only in
    // which of the two flag arguments is true.
    launch(callback = callback) {
      retrofitRoomService.muteMember(roomData.roomUuid, userUuid, null, true, null, duration, notifyExt)
    }
  }

  /**
   * 禁止成员视频
   */
  override fun banMemberVideo(
    userUuid: String,
    duration: Long,
    notifyExt: String,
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
    notifyExt: String,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api(TAG, "unbanMemberAudio userUuid=$userUuid, notifyExt=$notifyExt，callback=$callback")
    launch(callback = callback) {
      // Lifting the ban uses cancelMuteMember with the same flag position as banMemberAudio and no
      // duration.
      retrofitRoomService.cancelMuteMember(roomData.roomUuid, userUuid, null, true, null, null, notifyExt)
    }
  }

  /**
   * 解除禁止成员视频
   */
  override fun unbanMemberVideo(
    userUuid: String,
    notifyExt: String,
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
  override fun getAudioBannedMembers(callback: NECallback<List<NERoomMember>>) {
    RoomLog.api(TAG, "getAudioBannedMembers callback=$callback")
    launch {
      if (isSupported()) {
        // The member list comes from the room service's context for this room, not from roomData.
        // A missing context gives -1 and an empty list.
        val roomContext =
          NERoomKit.instance.getService(NERoomService::class.java)?.getRoomContext(roomUuid)
        if (roomContext == null) {
          callback.onResult(-1, "roomContext is null", ArrayList())
          return@launch
        }
        val list = ArrayList<NERoomMember>()
        // Remote members come first, then the local member if it is banned too.
        for (member in roomContext.getRemoteMembers()) {
          if (member.isAudioBanned) {
            list.add(member)
          }
        }
        if (roomContext.getLocalMember().isAudioBanned) {
          list.add(roomContext.getLocalMember())
        }
        callback.onResult(0, "", list)
      } else {
        // Unsupported rooms fail with -1 without reading members.
        with(CallbackExt) { callback.onResult(-1, "Feature unsupported") }
      }
    }
  }

  /**
   * 获取被禁视频成员列表
   */
  override fun getVideoBannedMembers(callback: NECallback<List<NERoomMember>>) {
    RoomLog.api(TAG, "getVideoBannedMembers callback=$callback")
    launch {
      if (isSupported()) {
        // Same scan as getAudioBannedMembers, using isVideoBanned.
        val roomContext =
          NERoomKit.instance.getService(NERoomService::class.java)?.getRoomContext(roomUuid)
        if (roomContext == null) {
          callback.onResult(-1, "roomContext is null", ArrayList())
          return@launch
        }
        val list = ArrayList<NERoomMember>()
        for (member in roomContext.getRemoteMembers()) {
          if (member.isVideoBanned) {
            list.add(member)
          }
        }
        if (roomContext.getLocalMember().isVideoBanned) {
          list.add(roomContext.getLocalMember())
        }
        callback.onResult(0, "", list)
      } else {
        with(CallbackExt) { callback.onResult(-1, "Feature unsupported") }
      }
    }
  }

  @JvmName("captionControllerValue")
  private fun getCaptionController(): CaptionController = captionController

  override fun enableCaption(enable: Boolean): Int {
    // Forwards to the lazily built caption controller.
    return getCaptionController().enableCaption(enable)
  }

  override fun destroy() {
    RoomLog.api(TAG, "destroy")
    // The pending join callback is dropped first, so a join event arriving during teardown reaches
    // nobody.
    this.joinRtcChannelCallback = null
    releaseSubChannels()
    // The listener is removed before the engine is released, so no further engine events reach
    // this controller.
    rtcCallback?.let { rtcRepository.removeListener(it) }
    getCaptionController().destroy()
    rtcRepository.releaseLocalVideoRender()
    // Capture is turned off only if this controller turned it on.
    if (audioEnabled) {
      rtcRepository.enableLocalAudio(false)
    }
    if (videoEnabled) {
      rtcRepository.enableLocalVideo(false)
    }
    // Releases the engine for this room uuid; the mute sync jobs are cancelled afterwards.
    rtcRepository.release(roomUuid)
    cancelSyncAudioMuteStateJob()
    cancelSyncVideoMuteStateJob()
  }

  private fun checkInRtcChannelOrThrow() {
    // Used by own mute, unmute and audio connect calls. The throw ends their coroutine before any
    // state changes.
    if (!myself.isInRtcChannelOnClientSide) {
      throw IllegalStateException("Not in rtc channel")
    }
  }

  /**
   * Each own mute or unmute gets a fresh interval event with the common join params, the media
   * type and the mute direction. The caller adds the steps.
   */
  private fun newMuteAVEvent(type: String, mute: Boolean): IntervalEvent {
    val event = IntervalEvent(EVENT_MUTE_AUDIO_VIDEO)
    event.addCommonParams(joinResult)
    event.addParam("type", type)
    event.addParam("mute", mute)
    return event
  }

  /**
   * Copies the kit's RTC server config into the engine's server addresses; without a config the
   * engine keeps its own servers.
   */
  private fun normalizeToServerAddresses(config: NERtcServerConfig?): NERtcServerAddresses? {
    if (config == null) {
      return null
    }
    // Every server field is copied one to one into a freshly built engine object.
    val addresses = NERtcServerAddresses()
    addresses.useIPv6 = config.useIPv6
    addresses.channelServer = config.channelServer
    addresses.cloudProxyServer = config.cloudProxyServer
    addresses.compatServer = config.compatServer
    addresses.lbsServer = config.lbsServer
    addresses.mediaProxyServer = config.mediaProxyServer
    addresses.nosTokenServer = config.nosTokenServer
    addresses.nosLbsServer = config.nosLbsServer
    addresses.nosUploadSever = config.nosUploadSever
    addresses.quicProxyServer = config.quicProxyServer
    addresses.roomServer = config.roomServer
    addresses.sdkConfigServer = config.sdkConfigServer
    addresses.statisticsBackupServer = config.statisticsBackupServer
    addresses.statisticsDispatchServer = config.statisticsDispatchServer
    addresses.statisticsServer = config.statisticsServer
    addresses.webSocketProxyServer = config.webSocketProxyServer
    return addresses
  }

  companion object {
    /**
     * Tag shared by most of the log calls in this class.
     */
    const val TAG = "RtcControllerImpl"

    internal const val STREAM_ACTION_TIMEOUT = 60000L

    private const val STREAM_ACTION_RETRY = 3

    internal const val STREAM_ACTION_DELAY = 15000L
    private const val API_NAME_SET_CLIENT_ROLE = "setClientRole"
    private const val API_NAME_ENABLE_LOCAL_AUDIO = "enableLocalAudio"
    private const val EVENT_MUTE_AUDIO_VIDEO = "RoomKit_mute_av"
  }
}
