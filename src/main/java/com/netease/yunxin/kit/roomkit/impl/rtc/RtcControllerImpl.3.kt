package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomRtcController
import com.netease.yunxin.kit.roomkit.impl.ApiEventCallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt
import com.netease.yunxin.kit.roomkit.impl.IDestroyable
import com.netease.yunxin.kit.roomkit.impl.model.onSuccess
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.repository.RoomRepository
import com.netease.yunxin.kit.roomkit.impl.setResult
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.utils.RoomReporter
import java.util.HashMap
import kotlinx.coroutines.Job

/**
 * Controls local audio and video for the main room channel and owns the sub-channel items in
 * myRtcSubChannels.
 */
internal class RtcControllerImpl : PreviewControllerImpl(), NERoomRtcController, IDestroyable {
    internal lateinit var userUuid: String
    internal lateinit var roomUuid: String
    internal lateinit var roomData: RoomData
    /**
     * When non-null, mute and unmute only update this user's stream on the server, with action
     * sequence 0. Local RTC state is left untouched.
     */
    private val agentUser: String?
    private var audioEnabled = false
    private var videoEnabled = false
    internal lateinit var retrofitRoomService: RoomRepository
    private lateinit var roomApiReporter: InRoomReporter
    private var lastRtcErrorCode = 0
    private var syncAudioMuteStateJob: Job? = null
    internal lateinit var myRtcSubChannels: HashMap<String, NERtcChannelItem>

    private fun notifyRtcSubChannelJoinResult(
        channel: String,
        code: Int,
        msg: String? = null
    ) {
        RoomLog.e(TAG, "notify join rtc sub channel result: $channel $code $msg")
        val rtcChannelItem = myRtcSubChannels[channel]
        rtcChannelItem?.notifyOnJoinResult(code, msg)
        // A failed join drops the entry and releases its instance after the item is notified. A
        // successful join keeps it.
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
    override fun leaveRtcChannel(channelName: String, callback: NECallback<in Unit>) {
        RoomLog.api(TAG, "leaveRtcChannel: channel=$channelName")
        // A channel named roomUuid is the main channel, so it takes the main-channel leave path.
        if (channelName == roomUuid) {
            leaveRtcChannel(callback)
        } else {
            val event = ApiEvent(action = "leaveRtcChannel")
            event.addParam("cname", channelName)
            val callback = ApiEventCallback(roomApiReporter, event, callback)
            // The entry is removed before leaving, so it is gone even if leaveChannel or release
            // throws.
            val rtcChannelItem = myRtcSubChannels.remove(channelName)
            rtcChannelItem?.instance?.let {
                runCatching {
                    it.leaveChannel()
                    it.release()
                }.exceptionOrNull()?.let {
                    RoomLog.e(TAG, "leave rtc channel($channelName) error: ${it.message}")
                }
            }
            // Always reports success, even when the channel was unknown or leaving threw.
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
        val params = mapOf(
            "cname" to channelName,
            "type" to mediaType,
            "enable" to enable
        )
        return roomApiReporter.reportApi("enableMediaPub", params) {
            handleResult(
                myRtcSubChannels[channelName]?.instance?.enableMediaPub(mediaType, enable) ?: -1
            )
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
        val result = getRtcRepository().setRecordDeviceMute(mute)
        event.setResult(result)
        roomApiReporter.reportEvent(event)
        return handleResult(result)
    }

    internal fun enableMainChannelLocalAudio() {
        // Does nothing if audio is already enabled. audioEnabled is set only on result 0, so a
        // failed enable is retried on the next call.
        if (!audioEnabled) {
            val result = getRtcRepository().enableLocalAudio(true)
            RoomLog.i(TAG, "enableLocalAudio: result=$result")
            audioEnabled = result == 0
            lastRtcErrorCode = result
            // If the member's audio is off, the mic stays enabled but records at volume 0.
            if (!roomData.localMember.isAudioOn) {
                getRtcRepository().adjustRecordingSignalVolume(0)
            }
        }
    }

    internal fun disableMainChannelLocalAudio() {
        // The flag is cleared whatever enableLocalAudio returns.
        audioEnabled = false
        val result = getRtcRepository().enableLocalAudio(false)
        lastRtcErrorCode = result
    }

    internal fun enableMainChannelLocalVideo() {
        if (!videoEnabled) {
            val result = getRtcRepository().enableLocalVideo(true)
            RoomLog.i(TAG, "enableLocalVideo: result=$result")
            videoEnabled = result == 0
            lastRtcErrorCode = result
        }
    }

    internal fun disableMainChannelLocalVideo() {
        videoEnabled = false
        val result = getRtcRepository().enableLocalVideo(false)
        lastRtcErrorCode = result
    }

    /**
     * 关闭麦克风，有关麦克风的rtc接口，都需要入会成功了才能调用
     */
    override fun muteMyAudio(callback: NECallback<in Unit>) {
        RoomLog.api(TAG, "muteMyAudio")
        val event = ApiEvent(action = "muteMyAudio")
        // This overload always passes enableMediaPub = false.
        muteMyAudioInner(
            false,
            true,
            ApiEventCallback(roomApiReporter, event, callback)
        )
    }
    override fun muteMyAudio(enableMediaPub: Boolean, callback: NECallback<in Unit>) {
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
        if (agentUser != null) {
            launch(callback) {
                val result = retrofitRoomService.deleteMemberStream(roomUuid, agentUser, "audio", 0)
                RoomLog.i(TAG, "muteAudioAsAgent: result=${result.toShortString()}")
                result
            }
        } else {
            // The callback is not given to launch here. It is reached only through the post at the
            // end.
            launch {
                checkInRtcChannelOrThrow()
                // The local state is marked off before the RTC and server steps run.
                roomData.localMember.isAudioOn = false
                val event = newMuteAVEvent("audio", true)
                event.beginStep("rtc_mute")
                // Muting sets the recording volume to 0 and keeps local audio enabled. Audio is
                // disabled only when nothing is synced to the server.
                getRtcRepository().adjustRecordingSignalVolume(0)
                setEnableAudioPubForMicrophone(enableMediaPub)
                event.currentStep()?.setResult(getAndClearRtcError())
                // Cancels any earlier sync job, so an older request cannot finish after this one.
                cancelSyncAudioMuteStateJob()
                if (needSyncToRemote) {
                    event.beginStep("server_mute")
                    // The sequence is taken now, so the server can order this change against later
                    // audio actions.
                    val actionSequence = getNextAudioActionSequence()
                    syncAudioMuteStateJob = launchSyncMuteStateJob(
                        "audio mute",
                        event
                    ) {
                        retrofitRoomService.deleteMemberStream(roomUuid, userUuid, "audio", actionSequence)
                    }
                } else {
                    disableMainChannelLocalAudio()
                }
                // The caller gets success without waiting for the server sync.
                post {
                    with(CallbackExt) { callback.onResult(0) }
                }
            }
        }
    }

    /**
     * Internal entry point. Unlike the public overloads, it can skip the server sync.
     */
    internal fun invokeMuteMyAudioInner(
        enableMediaPub: Boolean,
        needSyncToRemote: Boolean,
        callback: NECallback<in Unit>
    ) {
        muteMyAudioInner(enableMediaPub, needSyncToRemote, callback)
    }
    override fun unmuteMyAudio(callback: NECallback<in Unit>) {
        RoomLog.api(TAG, "unmuteMyAudio")
        val event = ApiEvent(action = "unmuteMyAudio")
        // This overload always passes enableMediaPub = true.
        unmuteMyAudioInner(
            true,
            ApiEventCallback(roomApiReporter, event, callback)
        )
    }
    override fun unmuteMyAudio(enableMediaPub: Boolean, callback: NECallback<in Unit>) {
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
                // Unmute reverses the mute order: the server must accept before local audio is
                // re-enabled. A failed server call leaves the RTC state unchanged.
                result.onSuccess {
                    event.beginStep("rtc_unmute")
                    enableMainChannelLocalAudio()
                    setEnableAudioPubForMicrophone(enableMediaPub)
                    event.currentStep()?.setResult(getAndClearRtcError())
                }.also { RoomReporter.reportEvent(event) }
            }
        }
    }

    companion object {
        private const val TAG = "RtcControllerImpl"
    }
}
