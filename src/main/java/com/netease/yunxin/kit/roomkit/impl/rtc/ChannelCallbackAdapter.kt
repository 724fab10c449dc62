/*
 * Gives NERtcChannelCallback an implementation whose callbacks all have empty bodies, so a
 * subclass overrides only the channel events it needs and inherits no-ops for the rest. Nothing is
 * stored and nothing is forwarded: every event that no subclass overrides is dropped.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType
import java.nio.ByteBuffer

/**
 * Kotlin override members stay open unless marked final, so a subclass can replace any of these.
 */
open class ChannelCallbackAdapter : NERtcChannelCallback {
    override fun onJoinChannel(
        result: Int,
        channelId: Long,
        elapsed: Long,
        uid: Long,
    ) {
    }

    override fun onReJoinChannel(result: Int, channelId: Long) {
    }

    override fun onLeaveChannel(result: Int) {
    }

    override fun onClientRoleChange(oldRole: Int, newRole: Int) {
    }

    /**
     * Two onUserJoined overloads exist; overriding one leaves the other empty, so a subclass that
     * wants every join event must override both.
     */
    override fun onUserJoined(uid: Long) {
    }

    override fun onUserJoined(uid: Long, joinExtraInfo: NERtcUserJoinExtraInfo?) {
    }

    /**
     * As with joins, the leave overloads are independent, and the one without extra info stays
     * empty unless it is overridden as well.
     */
    override fun onUserLeave(uid: Long, reason: Int, leaveExtraInfo: NERtcUserLeaveExtraInfo?) {
    }

    override fun onUserLeave(uid: Long, reason: Int) {
    }

    override fun onUserVideoStart(uid: Long, maxProfile: Int) {
    }

    override fun onUserVideoStop(uid: Long) {
    }

    override fun onUserAudioStart(uid: Long) {
    }

    override fun onUserAudioStop(uid: Long) {
    }

    override fun onUserVideoMute(uid: Long, muted: Boolean) {
    }

    /**
     * The stream-type overload is separate from the one above; handling one mute overload does not
     * cover calls that arrive through the other.
     */
    override fun onUserVideoMute(
        streamType: NERtcVideoStreamType,
        uid: Long,
        muted: Boolean,
    ) {
    }

    override fun onUserAudioMute(uid: Long, muted: Boolean) {
    }

    /**
     * These sub-stream methods stay empty even when the main-stream start, stop and mute methods
     * above are overridden.
     */
    override fun onUserSubStreamVideoStart(uid: Long, maxProfile: Int) {
    }

    override fun onUserSubStreamVideoStop(uid: Long) {
    }

    override fun onUserSubStreamAudioStart(uid: Long) {
    }

    override fun onUserSubStreamAudioStop(uid: Long) {
    }

    override fun onUserSubStreamAudioMute(uid: Long, muted: Boolean) {
    }

    override fun onFirstVideoFrameDecoded(userID: Long, width: Int, height: Int) {
    }

    /**
     * Again a separate overload with a nullable stream type; override both decode overloads to see
     * every first decoded frame.
     */
    override fun onFirstVideoFrameDecoded(
        streamType: NERtcVideoStreamType?,
        userID: Long,
        width: Int,
        height: Int,
    ) {
    }

    override fun onFirstVideoFrameRender(
        userID: Long,
        streamType: NERtcVideoStreamType?,
        width: Int,
        height: Int,
        elapsedTime: Long,
    ) {
    }

    override fun onRemoteAudioVolumeIndication(
        volumeArray: Array<out NERtcAudioVolumeInfo>?,
        totalVolume: Int,
    ) {
    }

    /**
     * The volume-only overload and the one with vadFlag further down are independent, and each
     * needs its own override.
     */
    override fun onLocalAudioVolumeIndication(volume: Int) {
    }

    override fun onFirstAudioFrameDecoded(userID: Long) {
    }

    /**
     * Errors and warnings are dropped silently unless a subclass overrides these two.
     */
    override fun onError(code: Int) {
    }

    override fun onWarning(code: Int) {
    }

    /**
     * Connection changes, disconnects and reconnect starts are likewise dropped unless overridden.
     */
    override fun onConnectionStateChanged(state: Int, reason: Int) {
    }

    override fun onDisconnect(reason: Int) {
    }

    override fun onLocalAudioFirstPacketSent(audioStreamType: NERtcAudioStreamType?) {
    }

    override fun onFirstAudioDataReceived(uid: Long) {
    }

    override fun onFirstVideoDataReceived(uid: Long) {
    }

    /**
     * The stream-type variant of first video data received; it does not call the overload above.
     */
    override fun onFirstVideoDataReceived(
        streamType: NERtcVideoStreamType?,
        uid: Long,
    ) {
    }

    override fun onUserDataStart(uid: Long) {
    }

    override fun onUserDataStop(uid: Long) {
    }

    override fun onUserDataStateChanged(uid: Long) {
    }

    /**
     * The buffer arrives nullable with its size given separately, so an override must check for
     * null before reading.
     */
    override fun onUserDataReceiveMessage(
        uid: Long,
        bufferData: ByteBuffer?,
        bufferSize: Long,
    ) {
    }

    override fun onUserDataBufferedAmountChanged(uid: Long, previousAmount: Long) {
    }

    override fun onRecvSEIMsg(userID: Long, seiMsg: String?) {
    }

    override fun onLiveStreamState(
        taskId: String?,
        pushUrl: String?,
        liveState: Int,
    ) {
    }

    /**
     * Server-side audio and video bans reach a subclass only through this override.
     */
    override fun onMediaRightChange(isAudioBannedByServer: Boolean, isVideoBannedByServer: Boolean) {
    }

    override fun onMediaRelayStatesChange(state: Int, channelName: String?) {
    }

    override fun onMediaRelayReceiveEvent(event: Int, code: Int, channelName: String?) {
    }

    override fun onRemoteSubscribeFallbackToAudioOnly(
        uid: Long,
        isFallback: Boolean,
        streamType: NERtcVideoStreamType?,
    ) {
    }

    override fun onRemoteVideoSizeChanged(
        userId: Long,
        videoType: NERtcVideoStreamType?,
        width: Int,
        height: Int,
    ) {
    }

    override fun onApiCallExecuted(
        apiName: String?,
        result: Int,
        message: String?,
    ) {
    }

    override fun onLabFeatureCallback(
        key: String?,
        param: Any?,
    ) {
    }

    /**
     * Carries the voice-activity flag alongside the local volume; the plain overload above does
     * not receive these calls.
     */
    override fun onLocalAudioVolumeIndication(
        volume: Int,
        vadFlag: Boolean,
    ) {
    }

    override fun onReconnectingStart(channelId: Long, uid: Long) {
    }

    override fun onLocalPublishFallbackToAudioOnly(
        isFallback: Boolean,
        streamType: NERtcVideoStreamType?,
    ) {
    }

    /**
     * Last no-op: local render size changes are ignored unless overridden, and videoType may be
     * null.
     */
    override fun onLocalVideoRenderSizeChanged(
        videoType: NERtcVideoStreamType?,
        width: Int,
        height: Int,
    ) {
    }
}
