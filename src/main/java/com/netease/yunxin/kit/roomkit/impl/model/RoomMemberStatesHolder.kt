/*
 * Declares the mutable view of a room member that the model layer edits. It widens most
 * NERoomMember properties to var, keeps the uuid and ban fields read-only, and adds server- and
 * client-side RTC flags, per-state operator records, mute infos and a property holder.
 * RoomMemberStatesEditor copies one of these and commits changes back through these setters and
 * updateFrom calls.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.NERoomMember

internal interface RoomMemberStatesHolder : NERoomMember {
  override var name: String
  override var avatar: String?
  override var role: RoomRole
  override var isAudioOn: Boolean
  override var isAudioConnected: Boolean
  override var isVideoOn: Boolean
  var isInRtcChannelOnClientSide: Boolean
  var isInRtcChannelOnServerSide: Boolean
  /**
   * Ban fields stay val, so an editor's commit cannot write them back.
   */
  override val isChatBanned: Boolean
  override val chatBanExpireTime: Long
  override val tempChatBannedDuration: Long
  override val isAudioBanned: Boolean
  override val audioBanExpireTime: Long
  override val tempAudioBannedDuration: Long
  override val isVideoBanned: Boolean
  override val videoBanExpireTime: Long
  override val tempVideoBannedDuration: Long
  override val uuid: String
  override var isInChatroom: Boolean
  override var isSharingScreen: Boolean
  override var isSharingWhiteboard: Boolean
  override var ext: String?
  override var isInSIPInviting: Boolean
  override var inviteState: NERoomMemberInviteState
  override var isInAppInviting: Boolean
  val propertyHolder: PropertyHolder
  val audioStateOperatorRecord: OperatorRecord
  val videoStateOperatorRecord: OperatorRecord
  val screenShareStateOperatorRecord: OperatorRecord
  val whiteboardShareStateOperatorRecord: OperatorRecord
  var chatMute: MemberMuteInfo?
  var audioMute: MemberMuteInfo?
  var videoMute: MemberMuteInfo?
  var nameOperator: String?
  var stateInfo: MemberStateInfo?
}
