/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): a sub-channel's event callback. */
package com.netease.lava.nertc.sdk.channel;

import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo;
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo;
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

import java.nio.ByteBuffer;

/**
 * Events of one {@link NERtcChannel}, delivered on the main thread. Every event has an empty
 * default, so an implementation overrides only the ones it wants.
 */
public interface NERtcChannelCallback {

    /** The join started by joinChannel ended: result 0 on success, else a negative code. */
    default void onJoinChannel(int result, long channelId, long elapsed, long uid) {
    }

    default void onReJoinChannel(int result, long channelId) {
    }

    /** The leave started by leaveChannel ended: result 0 on success. */
    default void onLeaveChannel(int result) {
    }

    default void onClientRoleChange(int oldRole, int newRole) {
    }

    default void onUserJoined(long uid) {
    }

    default void onUserJoined(long uid, NERtcUserJoinExtraInfo joinExtraInfo) {
    }

    default void onUserLeave(long uid, int reason, NERtcUserLeaveExtraInfo leaveExtraInfo) {
    }

    default void onUserLeave(long uid, int reason) {
    }

    default void onUserVideoStart(long uid, int maxProfile) {
    }

    default void onUserVideoStop(long uid) {
    }

    default void onUserAudioStart(long uid) {
    }

    default void onUserAudioStop(long uid) {
    }

    default void onUserVideoMute(long uid, boolean muted) {
    }

    default void onUserVideoMute(NERtcVideoStreamType streamType, long uid, boolean muted) {
    }

    default void onUserAudioMute(long uid, boolean muted) {
    }

    default void onUserSubStreamVideoStart(long uid, int maxProfile) {
    }

    default void onUserSubStreamVideoStop(long uid) {
    }

    default void onUserSubStreamAudioStart(long uid) {
    }

    default void onUserSubStreamAudioStop(long uid) {
    }

    default void onUserSubStreamAudioMute(long uid, boolean muted) {
    }

    default void onFirstVideoFrameDecoded(long userID, int width, int height) {
    }

    default void onFirstVideoFrameDecoded(NERtcVideoStreamType streamType, long userID, int width, int height) {
    }

    default void onFirstVideoFrameRender(long userID, NERtcVideoStreamType streamType, int width, int height,
                                         long elapsedTime) {
    }

    /** The volumes of the remote users heard in the last interval, and their mix. */
    default void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeArray, int totalVolume) {
    }

    default void onLocalAudioVolumeIndication(int volume) {
    }

    /** The local captured volume (0..100) and, when VAD is on, whether a voice was detected. */
    default void onLocalAudioVolumeIndication(int volume, boolean vadFlag) {
    }

    default void onFirstAudioFrameDecoded(long userID) {
    }

    default void onError(int code) {
    }

    default void onWarning(int code) {
    }

    default void onConnectionStateChanged(int state, int reason) {
    }

    default void onDisconnect(int reason) {
    }

    default void onReconnectingStart(long channelId, long uid) {
    }

    default void onLocalAudioFirstPacketSent(NERtcAudioStreamType audioStreamType) {
    }

    default void onFirstAudioDataReceived(long uid) {
    }

    default void onFirstVideoDataReceived(long uid) {
    }

    default void onFirstVideoDataReceived(NERtcVideoStreamType streamType, long uid) {
    }

    default void onUserDataStart(long uid) {
    }

    default void onUserDataStop(long uid) {
    }

    default void onUserDataStateChanged(long uid) {
    }

    default void onUserDataReceiveMessage(long uid, ByteBuffer bufferData, long bufferSize) {
    }

    default void onUserDataBufferedAmountChanged(long uid, long previousAmount) {
    }

    default void onRecvSEIMsg(long userID, String seiMsg) {
    }

    default void onLiveStreamState(String taskId, String pushUrl, int liveState) {
    }

    default void onMediaRightChange(boolean isAudioBannedByServer, boolean isVideoBannedByServer) {
    }

    default void onMediaRelayStatesChange(int state, String channelName) {
    }

    default void onMediaRelayReceiveEvent(int event, int code, String channelName) {
    }

    default void onRemoteSubscribeFallbackToAudioOnly(long uid, boolean isFallback, NERtcVideoStreamType streamType) {
    }

    default void onRemoteVideoSizeChanged(long userId, NERtcVideoStreamType videoType, int width, int height) {
    }

    default void onApiCallExecuted(String apiName, int result, String message) {
    }

    default void onLabFeatureCallback(String key, Object param) {
    }

    default void onLocalPublishFallbackToAudioOnly(boolean isFallback, NERtcVideoStreamType streamType) {
    }

    default void onLocalVideoRenderSizeChanged(NERtcVideoStreamType videoType, int width, int height) {
    }
}
