/*
 * Gives a detached, editable copy of a room member's states. The constructor snapshots each field
 * of the origin holder, callers change the copy, and commit pushes a chosen subset back onto the
 * origin. The operator records and the property holder are rebuilt as new objects, so edits to
 * them stay off the origin until commit. Maps and mute infos are shared by reference.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.NEClientType

/**
 * Implements the holder interface itself, so code that reads member states can take the editor in
 * place of the origin.
 */
internal class RoomMemberStatesEditor(private val origin: RoomMemberStatesHolder) :
  RoomMemberStatesHolder {
  override val uuid: String = origin.uuid
  override var name: String = origin.name
  override var avatar: String? = origin.avatar
  override var role: RoomRole = origin.role
  override var isAudioOn: Boolean = origin.isAudioOn
  override var isAudioConnected: Boolean = origin.isAudioConnected
  override var isVideoOn: Boolean = origin.isVideoOn
  override var isInRtcChannelOnClientSide: Boolean = origin.isInRtcChannelOnClientSide
  override var isInRtcChannelOnServerSide: Boolean = origin.isInRtcChannelOnServerSide
  override var isInRtcChannel: Boolean = origin.isInRtcChannel
  override var isChatBanned: Boolean = origin.isChatBanned
  override var chatBanExpireTime: Long = origin.chatBanExpireTime
  override var tempChatBannedDuration: Long = origin.tempChatBannedDuration
  override var isAudioBanned: Boolean = origin.isAudioBanned
  override var audioBanExpireTime: Long = origin.audioBanExpireTime
  override var tempAudioBannedDuration: Long = origin.tempAudioBannedDuration
  override var isVideoBanned: Boolean = origin.isVideoBanned
  override var videoBanExpireTime: Long = origin.videoBanExpireTime
  override var tempVideoBannedDuration: Long = origin.tempVideoBannedDuration
  override var isInChatroom: Boolean = origin.isInChatroom
  override var isSharingScreen: Boolean = origin.isSharingScreen
  override var isSharingWhiteboard: Boolean = origin.isSharingWhiteboard
  /**
   * Holds the origin's map reference as is; replacing it here does not reach the origin, because
   * commit never writes properties.
   */
  override var properties: Map<String, String> = origin.properties
  /**
   * Rebuilds each entry as a new NERoomPropertyValue with the same value and time, so property
   * edits start from equal values in separate objects. The three-argument lambda does nothing, so
   * whatever PropertyHolder passes to it is dropped for this copy.
   */
  override val propertyHolder: PropertyHolder =
    PropertyHolder(
      origin.propertyHolder.value.mapValues {
        NERoomPropertyValue(it.value.value, it.value.time)
      },
      { _, _, _ -> }
    )
  override var nameOperator: String? = origin.nameOperator
  override val clientType: NEClientType = origin.clientType
  override var ext: String? = origin.ext
  /**
   * Each record starts empty and takes the origin's contents through updateFrom, giving a separate
   * object that commit copies back the same way.
   */
  override val audioStateOperatorRecord: OperatorRecord =
    OperatorRecord().apply { updateFrom(origin.audioStateOperatorRecord) }
  override val videoStateOperatorRecord: OperatorRecord =
    OperatorRecord().apply { updateFrom(origin.videoStateOperatorRecord) }
  override val screenShareStateOperatorRecord: OperatorRecord =
    OperatorRecord().apply { updateFrom(origin.screenShareStateOperatorRecord) }
  override val whiteboardShareStateOperatorRecord: OperatorRecord =
    OperatorRecord().apply { updateFrom(origin.whiteboardShareStateOperatorRecord) }
  override var chatMute: MemberMuteInfo? = origin.chatMute
  override var audioMute: MemberMuteInfo? = origin.audioMute
  override var videoMute: MemberMuteInfo? = origin.videoMute
  override var stateInfo: MemberStateInfo? = origin.stateInfo
  override var isInSIPInviting: Boolean = origin.isInSIPInviting
  override var inviteState: NERoomMemberInviteState = origin.inviteState
  override var isInAppInviting: Boolean = origin.isInAppInviting

  // Writes the edited states back to the origin holder.
  fun commit() {
    origin.name = name
    origin.avatar = avatar
    origin.role = role
    origin.audioStateOperatorRecord.updateFrom(audioStateOperatorRecord)
    origin.isAudioOn = isAudioOn
    origin.isAudioConnected = isAudioConnected
    origin.videoStateOperatorRecord.updateFrom(videoStateOperatorRecord)
    origin.isVideoOn = isVideoOn
    origin.ext = ext
    origin.isInRtcChannelOnServerSide = isInRtcChannelOnServerSide
    origin.isInChatroom = isInChatroom
    origin.screenShareStateOperatorRecord.updateFrom(screenShareStateOperatorRecord)
    origin.isSharingScreen = isSharingScreen
    origin.whiteboardShareStateOperatorRecord.updateFrom(whiteboardShareStateOperatorRecord)
    origin.isSharingWhiteboard = isSharingWhiteboard
    origin.chatMute = chatMute
    origin.audioMute = audioMute
    origin.videoMute = videoMute
    // Merges through updateFrom rather than assigning, because propertyHolder is a val on the
    // origin.
    origin.propertyHolder.updateFrom(propertyHolder)
    origin.nameOperator = nameOperator
    origin.stateInfo = stateInfo
  }
}
