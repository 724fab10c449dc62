/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): the engine's event callback. */
package com.netease.lava.nertc.sdk;

import android.graphics.Rect;

import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

/**
 * Events of the engine's main channel, delivered on the main thread. {@link AbsNERtcCallbackEx}
 * implements every one with an empty body.
 */
public interface NERtcCallbackEx {

    /** The join started by joinChannel ended: result 0 on success, else a negative code. */
    void onJoinChannel(int result, long channelId, long elapsed, long uid);

    void onReJoinChannel(int result, long channelId);

    /** The leave started by leaveChannel ended: result 0 on success. */
    void onLeaveChannel(int result);

    void onClientRoleChange(int oldRole, int newRole);

    void onUserJoined(long uid, NERtcUserJoinExtraInfo joinExtraInfo);

    /** @deprecated use {@link #onUserJoined(long, NERtcUserJoinExtraInfo)} */
    @Deprecated
    void onUserJoined(long uid);

    void onUserLeave(long uid, int reason, NERtcUserLeaveExtraInfo leaveExtraInfo);

    /** @deprecated use {@link #onUserLeave(long, int, NERtcUserLeaveExtraInfo)} */
    @Deprecated
    void onUserLeave(long uid, int reason);

    void onUserAudioStart(long uid);

    void onUserAudioStop(long uid);

    void onUserVideoStart(long uid, int maxProfile);

    void onUserVideoStop(long uid);

    void onDisconnect(int reason);

    void onUserSubStreamVideoStart(long uid, int maxProfile);

    void onUserSubStreamVideoStop(long uid);

    void onUserSubStreamAudioStart(long uid);

    void onUserSubStreamAudioStop(long uid);

    void onUserAudioMute(long uid, boolean muted);

    void onUserSubStreamAudioMute(long uid, boolean muted);

    void onUserVideoMute(long uid, boolean muted);

    void onUserVideoMute(NERtcVideoStreamType streamType, long uid, boolean muted);

    void onFirstAudioDataReceived(long uid);

    void onFirstVideoDataReceived(long uid);

    void onFirstVideoDataReceived(NERtcVideoStreamType streamType, long uid);

    void onFirstAudioFrameDecoded(long uid);

    void onFirstVideoFrameDecoded(long uid, int width, int height);

    void onFirstVideoFrameDecoded(NERtcVideoStreamType streamType, long uid, int width, int height);

    void onLocalAudioVolumeIndication(int volume);

    /** The local captured volume (0..100) and, when VAD is on, whether a voice was detected. */
    void onLocalAudioVolumeIndication(int volume, boolean vadFlag);

    /** The volumes of the remote users heard in the last interval, and their mix. */
    void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeArray, int totalVolume);

    void onAudioEffectTimestampUpdate(long effectId, long timeStampMS);

    void onAudioEffectFinished(int effectId);

    void onVirtualBackgroundSourceEnabled(boolean enabled, int reason);

    void onLocalPublishFallbackToAudioOnly(boolean isFallback, NERtcVideoStreamType streamType);

    void onRemoteSubscribeFallbackToAudioOnly(long uid, boolean isFallback, NERtcVideoStreamType streamType);

    void onMediaRelayStatesChange(int state, String channelName);

    void onMediaRelayReceiveEvent(int event, int code, String channelName);

    void onAudioMixingStateChanged(int reason);

    void onAudioMixingTimestampUpdate(long timestampMs);

    void onUserVideoProfileUpdate(long uid, int maxProfile);

    /** The audio output changed; see {@link NERtcConstants.AudioDevice}. */
    void onAudioDeviceChanged(int selected);

    void onAudioDeviceStateChange(int deviceType, int deviceState);

    void onAudioRecording(int code, String filePath);

    void onVideoDeviceStageChange(int deviceState);

    void onLastmileProbeResult(LastmileProbeResult result);

    void onLastmileQuality(int quality);

    void onConnectionTypeChanged(int newConnectionType);

    void onReconnectingStart();

    void onConnectionStateChanged(int state, int reason);

    void onLiveStreamState(String taskId, String pushUrl, int liveState);

    void onRecvSEIMsg(long userID, String seiMsg);

    void onLocalVideoWatermarkState(NERtcVideoStreamType videoStreamType, int state);

    void onCameraFocusChanged(Rect rect);

    void onCameraExposureChanged(Rect rect);

    void onError(int code);

    void onWarning(int code);

    void onPermissionKeyWillExpire();

    void onUpdatePermissionKey(String key, int error, int timeout);

    void onMediaRightChange(boolean isAudioBannedByServer, boolean isVideoBannedByServer);

    /** A result of an experimental feature switched on through setParameters. */
    void onLabFeatureCallback(String key, Object param);
}
