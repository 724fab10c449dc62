package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo
import com.netease.lava.nertc.sdk.video.NERtcEncodeConfig
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomRtcController
import com.netease.yunxin.kit.roomkit.api.model.NEMemberVolumeInfo
import com.netease.yunxin.kit.roomkit.impl.ApiEventCallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt
import com.netease.yunxin.kit.roomkit.impl.IDestroyable
import com.netease.yunxin.kit.roomkit.impl.IntervalEventCallback
import com.netease.yunxin.kit.roomkit.impl.addCommonParams
import com.netease.yunxin.kit.roomkit.impl.model.JoinRoomResult
import com.netease.yunxin.kit.roomkit.impl.model.LocalRoomMemberImpl
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.onFailure
import com.netease.yunxin.kit.roomkit.impl.model.onSuccess
import com.netease.yunxin.kit.roomkit.impl.model.onSuccessWithData
import com.netease.yunxin.kit.roomkit.impl.repository.RtcRepository
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.max

private const val TAG = "RtcControllerImpl"

class RtcControllerImpl(
    private val joinResult: JoinRoomResult,
    /** member/room information */
    private val roomData: RoomData,
    private val roomListenerRegistry: ListenerRegistry<NERoomListener>,
    private val retrofitRtcService: RtcRepository,
    private val roomApiReporter: InRoomReporter
) : PreviewControllerImpl(), NERoomRtcController, IDestroyable {

    /**
     * Pending jobs that are syncing rtc audio and video's mute state
     */
    private var syncAudioMuteStateJob: Job? = null

    private var syncVideoMuteStateJob: Job? = null

    private val rtcUid: String? = roomData.localMember.rtcUid

    private val rtcKey: String? = joinResult.room?.rtcKey

    /**
     * The uuid is an empty string when the join result has no room info.
     */
    private val roomUuid: String = joinResult.room?.roomInfo?.roomUuid ?: ""

    private val myself: LocalRoomMemberImpl = roomData.localMember

    /** rtc channel */
    private val rtcRepository: RTCRepository by lazy { RTCRepository() }

    private val joinRtcChannelMutex = Mutex()

    /** about sub rtc channel */
    private val myRtcSubChannels = HashMap<String, NERtcChannelItem>()

    /**
     * Wait until audio and video's mute state sync job finished.
     */
    suspend fun waitUntilAudioAndVideoSyncJobsFinished() {
        // Waits for the audio sync job, then the video sync job. A null job is skipped.
        syncAudioMuteStateJob?.join()
        syncVideoMuteStateJob?.join()
    }

    /** init local rtc config by local role's info */
    private fun initLocalRtcConfigByMyRole() {
        // Reading this property creates the lazily built repository on its first use.
        val rtcRepository = rtcRepository
        val role = roomData.localMember.role
        val params = role.params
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
                encodeConfig.degradationPrefer =
                    NERtcEncodeConfig.NERtcDegradationPreference.DEGRADATION_MAINTAIN_FRAMERATE
                // Negative sizes from role params are clamped to 0.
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
            // The client role is applied after the audio, video and channel profile settings, and
            // only when the role defines one.
            rtcRepository.setClientRole(RtcUtils.getRtcRole(role.rtcRole))
        }
    }

    /**
     * Supported only when the member has an rtc uid, the room has an rtc key, and the role's
     * rtcRole passes RtcUtils validation.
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
        // This check runs before the coroutine starts and outside the mutex.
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
            // The mutex runs joins one at a time, so overlapping calls do not send server and
            // local joins in parallel.
            joinRtcChannelMutex.withLock {
                val reporter = IntervalEvent("RoomKit_join_rtc")
                reporter.addCommonParams(joinResult)
                val intervalCallback = IntervalEventCallback(reporter, callbackWrapper)

                executeCatching {
                    retrofitRtcService.joinRtcChannel(roomUuid)
                }.onSuccessWithData {
                    joinLocalRtcChannel(it, reporter, intervalCallback)
                }.onFailure { code, msg ->
                    intervalCallback.onResult(code, msg, null)
                }
            }
        }
    }

    override fun leaveRtcChannel(callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "leaveRtcChannel")
        val eventRecord = ApiEvent("leaveRtcChannel")

        val callbackWrapper =
            ApiEventCallback(roomApiReporter, eventRecord, callback)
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
     * Member flags are cleared before leaving the engine channel. The engine's result code is
     * returned unchanged.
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

    /**
     * Each sub channel is left before it is released. Clearing the map afterwards means a later
     * join with the same name creates a new instance.
     */
    private fun releaseSubChannels() {
        for ((_, rtcChannel) in myRtcSubChannels) {
            rtcChannel.instance.leaveChannel()
            rtcChannel.instance.release()
        }
        myRtcSubChannels.clear()
    }

    private fun createSubChannelCallback(channel: String): NERtcChannelCallback =
        object : NERtcChannelCallback {
            override fun onJoinChannel(result: Int, channelId: Long, elapsed: Long, uid: Long) {
                // The result is reported under the channel name this callback was created for.
                notifyRtcSubChannelJoinResult(channel, handleResult(result))
            }

            override fun onRemoteAudioVolumeIndication(
                volumeArray: Array<NERtcAudioVolumeInfo>?,
                totalVolume: Int
            ) {
                handleRemoteAudioVolumeIndication(channel, volumeArray, totalVolume)
            }
        }

    /** handle remote audio volume indication
     * @param channel
     * @param volumeArray volume info of the remote users who sent audio
     * @param totalVolume total audio volume of speaker
     */
    private fun handleRemoteAudioVolumeIndication(
        channel: String,
        volumeArray: Array<NERtcAudioVolumeInfo>?,
        totalVolume: Int
    ) {
        // remote rtc uid -> account info
        volumeArray?.let { arr ->
            val volumeInfoList = arr.map { volumeInfo ->
                val roomMember = roomData.getMember(volumeInfo.uid)
                roomMember?.let { member -> NEMemberVolumeInfo(member.uuid, volumeInfo.volume) }
            }.filter { notNull -> notNull != null } as List<NEMemberVolumeInfo>
            roomListenerRegistry.notifyListeners {
                it.onRtcChannelRemoteAudioVolumeIndication(
                    channel,
                    volumeInfoList,
                    totalVolume
                )
            }
        }
    }

    override fun joinRtcChannel(channelName: String, callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "joinRtcChannel: channel=$channelName")
        // An empty name fails with -1 through the raw callback, before any ApiEvent is recorded.
        if (channelName.isEmpty()) {
            with(CallbackExt) {
                callback?.onResult(-1)
            }
            return
        }
        // Passing the room's own uuid is treated as joining the main room channel.
        if (channelName == roomUuid) {
            joinRtcChannel(callback)
            return
        }

        val eventRecord = ApiEvent("joinRtcChannel")
        eventRecord.addParam("cname", channelName)
        val callbackWrapper =
            ApiEventCallback(roomApiReporter, eventRecord, callback)

        val rtcChannel = myRtcSubChannels[channelName]
        if (rtcChannel == null) {
            RoomLog.i(TAG, "create rtc channel($channelName)")
            val instance = rtcRepository.createRtcChannel(channelName)
            if (instance == null) {
                RoomLog.e(TAG, "create rtc channel($channelName) error")
                with(CallbackExt) {
                    callbackWrapper.onResult(-1)
                }
                return
            }
            instance.setChannelCallback(createSubChannelCallback(channelName))
            val newChannel = NERtcChannelItem(channelName, instance)
            newChannel.addOnJoinListener(callbackWrapper)
            // The item is stored before the token request starts, so a second call for the same
            // name joins the pending attempt through addOnJoinListener rather than creating
            // another instance.
            myRtcSubChannels[channelName] = newChannel

            launch {
                val tokenResult = executeCatching {
                    retrofitRtcService.getRtcChannelToken(roomUuid, channelName)
                }
                if (tokenResult.isSuccess) {
                    // Only the first token in the returned list is used to join the sub channel.
                    val token = tokenResult.data!!.first()
                    RoomLog.e(TAG, "start join rtc sub channel: $channelName")
                    val ret = newChannel.instance.joinChannel(
                        token,
                        roomData.localMember.rtcUid!!.toLong()
                    )
                    // A zero return means the join outcome arrives later through onJoinChannel in
                    // the channel callback. A non-zero return means the join was rejected at once,
                    // so the listeners are notified here instead.
                    if (ret != 0) {
                        notifyRtcSubChannelJoinResult(channelName, handleResult(ret))
                    }
                } else {
                    notifyRtcSubChannelJoinResult(channelName, tokenResult.code, tokenResult.msg)
                }
            }
        } else {
            // The channel already exists, so this caller only waits for that channel's join
            // result.
            rtcChannel.addOnJoinListener(callbackWrapper)
        }
    }
}
