/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): the empty engine callback. */
package com.netease.lava.nertc.sdk;

import android.graphics.Rect;

import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

/** An engine callback that ignores every event; subclasses override the ones they want. */
public abstract class AbsNERtcCallbackEx implements NERtcCallbackEx {

    @Override
    public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
    }

    @Override
    public void onReJoinChannel(int result, long channelId) {
    }

    @Override
    public void onLeaveChannel(int result) {
    }

    @Override
    public void onClientRoleChange(int oldRole, int newRole) {
    }

    @Override
    public void onUserJoined(long uid, NERtcUserJoinExtraInfo joinExtraInfo) {
    }

    @Deprecated
    @Override
    public void onUserJoined(long uid) {
    }

    @Override
    public void onUserLeave(long uid, int reason, NERtcUserLeaveExtraInfo leaveExtraInfo) {
    }

    @Deprecated
    @Override
    public void onUserLeave(long uid, int reason) {
    }

    @Override
    public void onUserAudioStart(long uid) {
    }

    @Override
    public void onUserAudioStop(long uid) {
    }

    @Override
    public void onUserVideoStart(long uid, int maxProfile) {
    }

    @Override
    public void onUserVideoStop(long uid) {
    }

    @Override
    public void onDisconnect(int reason) {
    }

    @Override
    public void onUserSubStreamVideoStart(long uid, int maxProfile) {
    }

    @Override
    public void onUserSubStreamVideoStop(long uid) {
    }

    @Override
    public void onUserSubStreamAudioStart(long uid) {
    }

    @Override
    public void onUserSubStreamAudioStop(long uid) {
    }

    @Override
    public void onUserAudioMute(long uid, boolean muted) {
    }

    @Override
    public void onUserSubStreamAudioMute(long uid, boolean muted) {
    }

    @Override
    public void onUserVideoMute(long uid, boolean muted) {
    }

    @Override
    public void onUserVideoMute(NERtcVideoStreamType streamType, long uid, boolean muted) {
    }

    @Override
    public void onFirstAudioDataReceived(long uid) {
    }

    @Override
    public void onFirstVideoDataReceived(long uid) {
    }

    @Override
    public void onFirstVideoDataReceived(NERtcVideoStreamType streamType, long uid) {
    }

    @Override
    public void onFirstAudioFrameDecoded(long uid) {
    }

    @Override
    public void onFirstVideoFrameDecoded(long uid, int width, int height) {
    }

    @Override
    public void onFirstVideoFrameDecoded(NERtcVideoStreamType streamType, long uid, int width, int height) {
    }

    @Override
    public void onLocalAudioVolumeIndication(int volume) {
    }

    @Override
    public void onLocalAudioVolumeIndication(int volume, boolean vadFlag) {
    }

    @Override
    public void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeArray, int totalVolume) {
    }

    @Override
    public void onAudioEffectTimestampUpdate(long effectId, long timeStampMS) {
    }

    @Override
    public void onAudioEffectFinished(int effectId) {
    }

    @Override
    public void onVirtualBackgroundSourceEnabled(boolean enabled, int reason) {
    }

    @Override
    public void onLocalPublishFallbackToAudioOnly(boolean isFallback, NERtcVideoStreamType streamType) {
    }

    @Override
    public void onRemoteSubscribeFallbackToAudioOnly(long uid, boolean isFallback, NERtcVideoStreamType streamType) {
    }

    @Override
    public void onMediaRelayStatesChange(int state, String channelName) {
    }

    @Override
    public void onMediaRelayReceiveEvent(int event, int code, String channelName) {
    }

    @Override
    public void onAudioMixingStateChanged(int reason) {
    }

    @Override
    public void onAudioMixingTimestampUpdate(long timestampMs) {
    }

    @Override
    public void onUserVideoProfileUpdate(long uid, int maxProfile) {
    }

    @Override
    public void onAudioDeviceChanged(int selected) {
    }

    @Override
    public void onAudioDeviceStateChange(int deviceType, int deviceState) {
    }

    @Override
    public void onAudioRecording(int code, String filePath) {
    }

    @Override
    public void onVideoDeviceStageChange(int deviceState) {
    }

    @Override
    public void onLastmileProbeResult(LastmileProbeResult result) {
    }

    @Override
    public void onLastmileQuality(int quality) {
    }

    @Override
    public void onConnectionTypeChanged(int newConnectionType) {
    }

    @Override
    public void onReconnectingStart() {
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
    }

    @Override
    public void onLiveStreamState(String taskId, String pushUrl, int liveState) {
    }

    @Override
    public void onRecvSEIMsg(long userID, String seiMsg) {
    }

    @Override
    public void onLocalVideoWatermarkState(NERtcVideoStreamType videoStreamType, int state) {
    }

    @Override
    public void onCameraFocusChanged(Rect rect) {
    }

    @Override
    public void onCameraExposureChanged(Rect rect) {
    }

    @Override
    public void onError(int code) {
    }

    @Override
    public void onWarning(int code) {
    }

    @Override
    public void onPermissionKeyWillExpire() {
    }

    @Override
    public void onUpdatePermissionKey(String key, int error, int timeout) {
    }

    @Override
    public void onMediaRightChange(boolean isAudioBannedByServer, boolean isVideoBannedByServer) {
    }

    @Override
    public void onLabFeatureCallback(String key, Object param) {
    }
}
