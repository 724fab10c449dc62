/*
 * Gives the RTC engine a callback object whose handlers either write one info-level line through
 * RoomLog or do nothing, so it can be registered as is. The class is open: subclasses override
 * only the events they act on, and call super when they also want the log line. No handler keeps
 * state or calls another, so the order and thread of calls depend wholly on the SDK that invokes
 * them.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import android.graphics.Rect
import com.netease.lava.nertc.sdk.AbsNERtcCallbackEx
import com.netease.lava.nertc.sdk.LastmileProbeResult
import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal open class NERtcCallbackWrapper : AbsNERtcCallbackEx() {

  companion object {
    /**
     * Every log line in this class uses this one tag, so filtering on it shows all logged RTC
     * events together.
     */
    private const val TAG = "RoomRtcCallback"
  }

  override fun onJoinChannel(result: Int, channelId: Long, elapsed: Long, uid: Long) {
    // Arguments are printed in the order result, channelId, uid, elapsed, not in signature order:
    // "onJoinChannel: 0, 123, 456, 30 ms" reads as result 0, channel 123, uid 456, 30 ms.
    RoomLog.i(TAG, "onJoinChannel: $result, $channelId, $uid, $elapsed ms")
  }

  override fun onLeaveChannel(result: Int) {
    RoomLog.i(TAG, "onLeaveChannel: $result")
  }

  override fun onUserJoined(uid: Long, info: NERtcUserJoinExtraInfo?) {
    RoomLog.i(TAG, "onUserJoined: uid=$uid, info=$info")
  }

  /**
   * This overload is left empty, so only the overload with extra info writes a join line.
   */
  @Deprecated("Deprecated in Java")
  override fun onUserJoined(uid: Long) {
  }

  override fun onUserLeave(uid: Long, reason: Int, info: NERtcUserLeaveExtraInfo?) {
    RoomLog.i(TAG, "onUserLeave: uid=$uid, reason=$reason, info=$info")
  }

  /**
   * This overload is left empty, so only the overload with extra info writes a leave line.
   */
  @Deprecated("Deprecated in Java")
  override fun onUserLeave(uid: Long, reason: Int) {
  }

  override fun onUserAudioStart(uid: Long) {
    RoomLog.i(TAG, "onUserAudioStart: $uid")
  }

  override fun onUserAudioStop(uid: Long) {
    RoomLog.i(TAG, "onUserAudioStop: $uid")
  }

  override fun onUserVideoStart(uid: Long, maxProfile: Int) {
    RoomLog.i(TAG, "onUserVideoStart: $uid, $maxProfile")
  }

  override fun onUserVideoStop(uid: Long) {
    RoomLog.i(TAG, "onUserVideoStop: $uid")
  }

  override fun onDisconnect(reason: Int) {
    RoomLog.i(TAG, "onDisconnect: $reason")
  }

  override fun onClientRoleChange(oldRole: Int, newRole: Int) {
    RoomLog.i(TAG, "onClientRoleChange: $oldRole, $newRole")
  }

  /**
   * 用户开始发送辅流
   *
   * @param uid 用户ID
   * @param profile 最大视频片分辨率，参考 [NERtcVideoProfile]
   */
  override fun onUserSubStreamVideoStart(uid: Long, profile: Int) {
    RoomLog.i(TAG, "onUserSubStreamVideoStart: $uid, $profile")
  }

  /**
   * 用户停止发送辅流
   *
   * @param uid 用户ID
   */
  override fun onUserSubStreamVideoStop(uid: Long) {
    RoomLog.i(TAG, "onUserSubStreamVideoStop: $uid")
  }

  /**
   * Sub-stream audio start, stop and mute are empty, unlike the sub-stream video handlers, so none
   * of them appears in the log.
   */
  override fun onUserSubStreamAudioStart(uid: Long) {
  }

  override fun onUserSubStreamAudioStop(uid: Long) {
  }

  override fun onUserAudioMute(uid: Long, mute: Boolean) {
    RoomLog.i(TAG, "onUserAudioMute: $uid, $mute")
  }

  override fun onUserSubStreamAudioMute(uid: Long, mute: Boolean) {
  }

  override fun onUserVideoMute(uid: Long, mute: Boolean) {
    RoomLog.i(TAG, "onUserVideoMute: $uid, $mute")
  }

  override fun onUserVideoMute(type: NERtcVideoStreamType, uid: Long, mute: Boolean) {
    // This overload prints named fields with the stream type, so its lines can be told apart from
    // the bare "uid, mute" lines of the overload above.
    RoomLog.i(TAG, "onUserVideoMute: type=$type, uid=$uid, mute=$mute")
  }

  override fun onFirstAudioDataReceived(uid: Long) {
    RoomLog.i(TAG, "onFirstAudioDataReceived: $uid")
  }

  override fun onFirstVideoDataReceived(uid: Long) {
    RoomLog.i(TAG, "onFirstVideoDataReceived: $uid")
  }

  override fun onFirstVideoDataReceived(type: NERtcVideoStreamType, uid: Long) {
    RoomLog.i(TAG, "onFirstVideoDataReceived: type=$type, uid=$uid")
  }

  override fun onFirstAudioFrameDecoded(uid: Long) {
    RoomLog.i(TAG, "onFirstAudioFrameDecoded: $uid")
  }

  override fun onFirstVideoFrameDecoded(uid: Long, width: Int, height: Int) {
    RoomLog.i(TAG, "onFirstVideoFrameDecoded: $uid, $width, $height")
  }

  override fun onFirstVideoFrameDecoded(
    type: NERtcVideoStreamType,
    uid: Long,
    width: Int,
    height: Int
  ) {
    RoomLog.i(TAG, "onFirstVideoFrameDecoded: type=$type, uid=$uid, width=$width, height=$height")
  }

  /**
   * Volume, audio effect, fallback, relay and mixing handlers are all empty; a subclass that needs
   * any of these events must override them itself.
   */
  override fun onLocalAudioVolumeIndication(volume: Int) {
  }

  override fun onLocalAudioVolumeIndication(volume: Int, vadFlag: Boolean) {
  }

  override fun onRemoteAudioVolumeIndication(
    volumeArray: Array<NERtcAudioVolumeInfo>,
    totalVolume: Int
  ) {
  }

  override fun onAudioEffectTimestampUpdate(effectId: Long, timeStampMS: Long) {
  }

  override fun onAudioEffectFinished(effectId: Int) {
  }

  override fun onVirtualBackgroundSourceEnabled(enabled: Boolean, reason: Int) {
  }

  override fun onLocalPublishFallbackToAudioOnly(isFallback: Boolean, type: NERtcVideoStreamType) {
  }

  override fun onRemoteSubscribeFallbackToAudioOnly(
    uid: Long,
    isFallback: Boolean,
    type: NERtcVideoStreamType
  ) {
  }

  override fun onMediaRelayStatesChange(state: Int, channelName: String) {
  }

  override fun onMediaRelayReceiveEvent(eventType: Int, code: Int, message: String) {
  }

  override fun onAudioMixingStateChanged(reason: Int) {
  }

  override fun onAudioMixingTimestampUpdate(timestampMs: Long) {
  }

  override fun onUserVideoProfileUpdate(uid: Long, maxProfile: Int) {
    RoomLog.i(TAG, "onUserVideoProfileUpdate: $uid, $maxProfile")
  }

  override fun onAudioDeviceChanged(selected: Int) {
    RoomLog.i(TAG, "onAudioDeviceChanged: $selected")
  }

  override fun onAudioDeviceStateChange(deviceType: Int, deviceState: Int) {
    RoomLog.i(TAG, "onAudioDeviceStateChange: $deviceType, $deviceState")
  }

  override fun onAudioRecording(code: Int, filePath: String) {
  }

  override fun onVideoDeviceStageChange(deviceState: Int) {
    RoomLog.i(TAG, "onVideoDeviceStageChange: $deviceState")
  }

  override fun onLastmileProbeResult(result: LastmileProbeResult) {
  }

  override fun onLastmileQuality(quality: Int) {
  }

  override fun onConnectionTypeChanged(newConnectionType: Int) {
    RoomLog.i(TAG, "onConnectionTypeChanged: $newConnectionType")
  }

  override fun onReconnectingStart() {
    RoomLog.i(TAG, "onReconnectingStart")
  }

  override fun onReJoinChannel(result: Int, channelId: Long) {
    RoomLog.i(TAG, "onReJoinChannel: $result, $channelId")
  }

  override fun onConnectionStateChanged(state: Int, reason: Int) {
    // State and reason are separated only by a space, not a comma, unlike the other positional
    // lines.
    RoomLog.i(TAG, "onConnectionStateChanged: $state $reason")
  }

  override fun onLiveStreamState(taskId: String, url: String, state: Int) {
  }

  override fun onRecvSEIMsg(userID: Long, seiMsg: String) {
    // The whole SEI string is written as received, with no truncation.
    RoomLog.i(TAG, "onRecvSEIMsg: userID=$userID seiMsg=$seiMsg")
  }

  override fun onLocalVideoWatermarkState(type: NERtcVideoStreamType, state: Int) {
  }

  override fun onCameraFocusChanged(rect: Rect) {
  }

  override fun onCameraExposureChanged(rect: Rect) {
  }

  override fun onError(code: Int) {
    // Errors and warnings are logged at info level, like every other event here, so filtering by
    // log level will not separate them.
    RoomLog.i(TAG, "onError: $code")
  }

  override fun onWarning(code: Int) {
    RoomLog.i(TAG, "onWarning: $code")
  }

  override fun onPermissionKeyWillExpire() {
    RoomLog.i(TAG, "onPermissionKeyWillExpire")
  }

  override fun onUpdatePermissionKey(permissionKey: String?, error: Int, timeout: Int) {
    // Only the event name is written; the key, error and timeout are not, so a failed update looks
    // the same in the log as a successful one.
    RoomLog.i(TAG, "onUpdatePermissionKey")
  }

  /**
   * Empty; a change in media rights is not logged.
   */
  override fun onMediaRightChange(audioRight: Boolean, videoRight: Boolean) {
  }

}
