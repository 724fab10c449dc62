package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomRtcController
import com.netease.yunxin.kit.roomkit.impl.ApiEventCallback
import com.netease.yunxin.kit.roomkit.impl.IDestroyable
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.repository.RoomRepository
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.ObservableState
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

class RtcControllerImpl(
    val rtcRepository: RTCRepository,
    private val roomUuid: String,
    private val roomData: RoomData,
    private val retrofitRoomService: RoomRepository,
    private val roomApiReporter: InRoomReporter,
    private val agentUser: String?,
) : PreviewControllerImpl(), NERoomRtcController, IDestroyable {

    private var lastRtcErrorCode = 0

    private var syncAudioConnectStateJob: Job? = null

    /**
     * cancelAndJoin waits until the old job has fully stopped, so two updates of the same property
     * never run at once.
     */
    private suspend fun cancelSyncAudioConnectStateJob() {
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
            // Runs before any state change, so a failed check leaves the local flag and volumes
            // untouched.
            checkInRtcChannelOrThrow()
            roomData.localMember.isAudioConnected = false
            rtcDisconnectAudio()
            // Cancelling and joining the previous sync first keeps an older property update from
            // landing after a newer one, so the last call wins on the server.
            cancelSyncAudioConnectStateJob()
            // The server property holds 1 while audio is disconnected and 0 once it is
            // reconnected.
            syncAudioConnectStateJob = launchSyncMuteStateJob("audio connect") {
                retrofitRoomService.updateMemberProperty(
                    roomUuid,
                    roomData.localMember.uuid,
                    "audioDisconnected",
                    mapOf("value" to 1)
                )
            }
            // Success is posted once the sync job is started, without waiting for the server
            // update to finish.
            post {
                eventCallback.onResult(0, null, Unit)
            }
        }
    }

    // Silences capture and playback without leaving the channel
    private fun rtcDisconnectAudio() {
        rtcRepository.adjustRecordingSignalVolume(0)
        rtcRepository.adjustPlaybackSignalVolume(0)
    }

    // Recording volume is only restored while the local microphone is on
    private fun rtcConnectAudio() {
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

    /**
     * Setting either flag recomputes the combined publish state, so microphone and audio share
     * cannot switch each other's audio off.
     */
    private var enableAudioPubForMicrophone by ObservableState(false) { _, _, _ ->
        updateAudioMediaPubState()
    }
    private var enableAudioPubForAudioShare by ObservableState(false) { _, _, _ ->
        updateAudioMediaPubState()
    }

    private fun updateAudioMediaPubState() {
        // Audio stays published while either source needs it, e.g. microphone off but share on
        // still gives true.
        val publish = enableAudioPubForMicrophone || enableAudioPubForAudioShare
        RoomLog.i(TAG, "updateAudioMediaPubState: $publish")
        // The RTC result is kept in lastRtcErrorCode rather than returned, because the property
        // setters that trigger this cannot return a value.
        lastRtcErrorCode = rtcRepository.enableAudioMediaPub(publish)
    }

    override fun enableMediaPub(mediaType: Int, enable: Boolean): Int {
        RoomLog.api(TAG, "enableMediaPub: $mediaType $enable")
        return handleResult(rtcRepository.enableMediaPub(mediaType, enable))
    }

    override fun enableAudioAINS(enable: Boolean): Int {
        RoomLog.api(TAG, "enableAudioAINS: $enable")
        val roomApiEvent = ApiEvent("enableAudioAINS")
        roomApiEvent.addParam("enable", enable)
        // Unsupported returns -1 without calling the RTC layer; the supported path returns 0
        // whatever the RTC call does.
        return if (isSupported) {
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
        // Mutes the local stream without leaving the channel; the raw code is reported before
        // handleResult maps it.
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
        launch(callback) {
            // Only the server-side audio stream of that member is removed; local RTC state is not
            // touched.
            retrofitRoomService.deleteMemberStream(roomUuid, userUuid, "audio").also {
                RoomLog.i(TAG, "muteMemberAudio: user=${userUuid}, result=${it.toShortString()}")
            }
        }
    }

    companion object {
        private const val TAG = "RtcControllerImpl"
    }
}
