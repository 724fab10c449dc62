/*
 * Gives NERoomListener a do-nothing body for every event, so a subclass overrides only the
 * callbacks it needs. Three events come in two overloads, one of which also carries the RTC
 * channel name. In each pair the channel form passes its other arguments to the channel-less form,
 * so overriding either one is enough to receive the event. Overriding the channel form replaces
 * that hand-off, and the channel-less form is then no longer reached through it. No state is kept,
 * and every call returns at once.
 */
package com.netease.yunxin.kit.roomkit.api

import android.net.Uri

import com.netease.yunxin.kit.roomkit.api.model.NEAudioOutputDevice
import com.netease.yunxin.kit.roomkit.api.model.NEMemberVolumeInfo
import com.netease.yunxin.kit.roomkit.api.model.NERoomCloudRecordState
import com.netease.yunxin.kit.roomkit.api.model.NERoomConnectType
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcLastmileProbeResult

/**
 * The class is open and its overrides stay open, so it can be subclassed or extended anonymously.
 * No abstract member is left, so a subclass may override nothing at all.
 */
open class NERoomListenerAdapter : NERoomListener {
  override fun onChatroomMessageAttachmentProgress(
      messageUuid: String,
      transferred: Long,
      total: Long
  ) {}

  override fun onReceiveChatroomMessages(messages: List<NERoomChatMessage>) {}

  /**
   * Drops the channel name and forwards only the code: a call with ("sub", 1) reaches
   * onRtcChannelError(1). A subclass overriding this form must call super or handle the code
   * itself, or the one-argument form below never fires.
   */
  override fun onRtcChannelError(channel: String?, code: Int) {
    onRtcChannelError(code)
  }

  /**
   * Unlike errors and volume, this event has no channel-less twin, so a disconnect reaches a
   * subclass only through this form.
   */
  override fun onRtcChannelDisconnect(channel: String?, reason: Int) {}

  override fun onRtcChannelError(code: Int) {}

  override fun onRoomConnectStateChanged(state: NERoomConnectType) {}

  override fun onRoomRemainingSecondsRenewed(remainingSeconds: Long) {}

  override fun onRoomEnded(reason: NERoomEndReason) {}

  override fun onRtcAudioOutputDeviceChanged(device: NEAudioOutputDevice) {}

  /**
   * Works the same way as the error pair: volume and vadFlag pass through unchanged and the
   * channel name is discarded.
   */
  override fun onRtcLocalAudioVolumeIndication(channel: String?, volume: Int, vadFlag: Boolean) {
    onRtcLocalAudioVolumeIndication(volume, vadFlag)
  }

  override fun onRtcLocalAudioVolumeIndication(volume: Int, vadFlag: Boolean) {}

  override fun onRoomLockStateChanged(isLocked: Boolean) {}

  override fun onRoomMaxMembersChanged(maxMembers: Int) {}

  override fun onMemberJoinRoom(members: List<NERoomMember>) {}

  override fun onRoomCloudRecordStateChanged(state: NERoomCloudRecordState, operateBy: NERoomMember?) {}

  override fun onMemberLeaveRoom(members: List<NERoomMember>) {}

  override fun onMemberNameChanged(member: NERoomMember, name: String, operateBy: NERoomMember?) {}

  override fun onMemberAudioMuteChanged(
      member: NERoomMember,
      mute: Boolean,
      operateBy: NERoomMember?
  ) {}

  override fun onMemberVideoMuteChanged(
      member: NERoomMember,
      mute: Boolean,
      operateBy: NERoomMember?
  ) {}

  override fun onMemberRoleChanged(
      member: NERoomMember,
      oldRole: NERoomRole,
      newRole: NERoomRole
  ) {}

  override fun onMemberScreenShareStateChanged(
      member: NERoomMember,
      isSharing: Boolean,
      operateBy: NERoomMember?
  ) {}

  override fun onMemberWhiteboardStateChanged(
      member: NERoomMember,
      isSharing: Boolean,
      operateBy: NERoomMember?
  ) {}

  override fun onRoomExtChanged(roomExt: String?) {}

  override fun onMemberAppInviteStateChanged(member: NERoomMember, operateBy: NERoomMember?) {}

  override fun onMemberSIPInviteStateChanged(member: NERoomMember, operateBy: NERoomMember?) {}

  override fun onRoomAnnotationEnableChanged(isEnabled: Boolean, operateBy: NERoomMember?) {}

  override fun onMemberJoinChatroom(members: List<NERoomMember>) {}

  override fun onMemberLeaveChatroom(members: List<NERoomMember>) {}

  override fun onMemberChatBanStateChanged(
      member: NERoomMember,
      banned: Boolean,
      duration: Long,
      notifyExt: String?,
      operateBy: NERoomMember?
  ) {}

  override fun onRoomChatBanStateChanged(banned: Boolean, notifyExt: String?, operateBy: NERoomMember?) {}

  override fun onMemberVideoBanStateChanged(
      member: NERoomMember,
      banned: Boolean,
      duration: Long,
      notifyExt: String?,
      operateBy: NERoomMember?
  ) {}

  override fun onRoomVideoBanStateChanged(banned: Boolean,notifyExt: String?, operateBy: NERoomMember?) {}

  override fun onMemberAudioBanStateChanged(
      member: NERoomMember,
      banned: Boolean,
      duration: Long,
      notifyExt: String?,
      operateBy: NERoomMember?
  ) {}

  override fun onRoomAudioBanStateChanged(banned: Boolean, notifyExt: String?, operateBy: NERoomMember?) {}

  override fun onAudioMixingStateChanged(reason: Int) {}

  override fun onAudioEffectTimestampUpdate(effectId: Long, timeStampMS: Long) {}

  override fun onAudioEffectFinished(effectId: Int) {}

  override fun onMemberJoinRtcChannel(members: List<NERoomMember>) {}

  override fun onMemberLeaveRtcChannel(members: List<NERoomMember>) {}

  override fun onMemberAudioConnectStateChanged(member: NERoomMember, connected: Boolean) {}

  override fun onRoomNameChanged(roomName: String) {}

  /**
   * Hands the volumes list and totalVolume on as they are to the two-argument form below, dropping
   * the channel name.
   */
  override fun onRtcRemoteAudioVolumeIndication(
      channel: String?,
      volumes: List<NEMemberVolumeInfo>,
      totalVolume: Int
  ) {
    onRtcRemoteAudioVolumeIndication(volumes, totalVolume)
  }

  override fun onRtcRecvSEIMsg(uuid: String, seiMsg: String) {}

  /**
   * Neither the probe callbacks nor onRtcVirtualBackgroundSourceEnabled are declared in
   * NERoomListener's own body. They come through NEPreviewRoomListener and get empty defaults here
   * as well.
   */
  override fun onRtcLastmileProbeResult(result: NERoomRtcLastmileProbeResult) {}

  override fun onRtcLastmileQuality(quality: Int) {}

  override fun onRtcRemoteAudioVolumeIndication(
      volumes: List<NEMemberVolumeInfo>,
      totalVolume: Int
  ) {}

  override fun onMemberAddToBlacklist(
      userUuid: String,
      notifyExt: String?,
      operateBy: NERoomMember?
  ) {}

  override fun onMemberRemoveFromBlacklist(
      userUuid: String,
      notifyExt: String?,
      operateBy: NERoomMember?
  ) {}

  override fun onRoomBlacklistStateChanged(isEnabled: Boolean) {}

  override fun onMemberExtChanged(member: NERoomMember, ext: String?) {}

  override fun onReceiveCaptionMessages(
      channel: String?,
      captionMessages: List<NERoomCaptionMessage>
  ) {}

  override fun onCaptionStateChanged(state: Int, code: Int, message: String?) {}

  override fun onRoomLiveStateChanged(state: NERoomLiveState) {}

  override fun onRoomPropertiesChanged(properties: Map<String, String>) {}

  override fun onRoomPropertiesDeleted(properties: Map<String, String>) {}

  override fun onMemberPropertiesChanged(member: NERoomMember, properties: Map<String, String>) {}

  override fun onMemberPropertiesDeleted(member: NERoomMember, properties: Map<String, String>) {}

  /**
   * This is also inherited through NEPreviewRoomListener. The default ignores both the enabled
   * flag and the reason.
   */
  override fun onRtcVirtualBackgroundSourceEnabled(enabled: Boolean, reason: Int) {}

  override fun onWhiteboardError(code: Int, message: String) {}

  /**
   * The default never invokes callback. A subclass that supports choosing files has to deliver the
   * selected Uri array through callback itself.
   */
  override fun onWhiteboardShowFileChooser(types: Array<String>, callback: NEValueCallback<Array<Uri>>) {}
}
