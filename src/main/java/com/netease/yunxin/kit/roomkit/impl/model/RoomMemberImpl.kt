package com.netease.yunxin.kit.roomkit.impl.model

import com.alibaba.fastjson.annotation.JSONType
import com.netease.yunxin.kit.roomkit.api.NEClientType
import com.netease.yunxin.kit.roomkit.impl.utils.MemberUtil
import com.netease.yunxin.kit.roomkit.impl.utils.ObservableState
import com.netease.yunxin.kit.roomkit.impl.utils.PropertyChangeRegistry

/**
 * A room member and its states. Assigning a state that differs from the current one sends the
 * matching [MemberPropertyChangeEvent] to the registered listeners; the operator of an audio,
 * video, screen share or whiteboard change is taken from its operator record, so set the record
 * first. As JSON (the plug-in hands members to JS) a member shows its [NERoomMember] fields only.
 */
@JSONType(
  includes = [
    "uuid", "name", "avatar", "role", "ext", "clientType", "audioBanned", "videoBanned",
    "chatBanned", "audioOn", "videoOn", "inChatroom", "sharingScreen", "sharingWhiteboard",
    "inRtcChannel", "audioConnected", "audioBanExpireTime", "videoBanExpireTime",
    "tempAudioBannedDuration", "tempVideoBannedDuration", "chatBanExpireTime",
    "tempChatBannedDuration", "properties"
  ]
)
internal open class RoomMemberImpl(
  val userUuid: String,
  rtcUid: String?,
  userName: String,
  avatar: String? = null,
  roleInfo: RoomRole,
  isAudioOn: Boolean = false,
  isVideoOn: Boolean = false,
  isInRtcChannelOnServerSide: Boolean = false,
  isInChatroom: Boolean = false,
  isSharingScreen: Boolean = false,
  isSharingWhiteboard: Boolean = false,
  chatMute: MemberMuteInfo? = null,
  audioMute: MemberMuteInfo? = null,
  videoMute: MemberMuteInfo? = null,
  isInWaitingRoom: Boolean = false,
  properties: Map<String, NERoomPropertyValue>? = null,
  override val clientType: NEClientType,
  ext: String?
) : PropertyChangeRegistry<MemberPropertyChangeEvent>(), RoomMemberStatesHolder {

  /** The member's RTC uid as a decimal string; empty when it has none. */
  var rtcUid: String = rtcUid.orEmpty()

  private val inWaitingRoom = isInWaitingRoom

  override val uuid: String
    get() = userUuid

  override val audioStateOperatorRecord: OperatorRecord = OperatorRecord()
  override val videoStateOperatorRecord: OperatorRecord = OperatorRecord()
  override val screenShareStateOperatorRecord: OperatorRecord = OperatorRecord()
  override val whiteboardShareStateOperatorRecord: OperatorRecord = OperatorRecord()

  /** Who made the next name change; read when the name changes. */
  override var nameOperator: String? = null

  override var name: String by ObservableState(userName) { oldValue, newValue ->
    notifyPropertyChanged(UserNameChange(this, oldValue, newValue, nameOperator))
  }

  override var avatar: String? = avatar

  override var role: RoomRole by ObservableState(roleInfo) { oldValue, newValue ->
    notifyPropertyChanged(RoleChange(this, oldValue, newValue))
  }

  override var ext: String? by ObservableState(ext) { oldValue, newValue ->
    notifyPropertyChanged(MemberExtChange(this, oldValue, newValue))
  }

  override var isAudioOn: Boolean by ObservableState(isAudioOn) { oldValue, newValue ->
    notifyPropertyChanged(
      AudioStateChange(this, oldValue, newValue, audioStateOperatorRecord.operator)
    )
  }

  override var isAudioConnected: Boolean by ObservableState(true) { oldValue, newValue ->
    notifyPropertyChanged(AudioConnectedChange(this, oldValue, newValue))
  }

  override var isVideoOn: Boolean by ObservableState(isVideoOn) { oldValue, newValue ->
    notifyPropertyChanged(
      VideoStateChange(this, oldValue, newValue, videoStateOperatorRecord.operator)
    )
  }

  private var rtcChannelState: Boolean by ObservableState(isInRtcChannelOnServerSide) { oldValue, newValue ->
    notifyPropertyChanged(RtcInOutStateChange(this, oldValue, newValue))
  }

  /**
   * In the RTC channel as this client's RTC engine sees it (the member's stream joined the
   * channel).
   */
  override var isInRtcChannelOnClientSide: Boolean = false
    set(value) {
      field = value
      updateRtcChannelState()
    }

  /** In the RTC channel as the room service reports it. */
  override var isInRtcChannelOnServerSide: Boolean = isInRtcChannelOnServerSide
    set(value) {
      field = value
      updateRtcChannelState()
    }

  /** In the RTC channel when either this client or the room service sees the member there. */
  override val isInRtcChannel: Boolean
    get() = rtcChannelState

  override var isInChatroom: Boolean by ObservableState(isInChatroom) { oldValue, newValue ->
    notifyPropertyChanged(ChatroomInOutStateChange(this, oldValue, newValue))
  }

  override var isSharingScreen: Boolean by ObservableState(isSharingScreen) { oldValue, newValue ->
    notifyPropertyChanged(
      ScreenShareStateChange(this, oldValue, newValue, screenShareStateOperatorRecord.operator)
    )
  }

  override var isSharingWhiteboard: Boolean by ObservableState(isSharingWhiteboard) { oldValue, newValue ->
    notifyPropertyChanged(
      WhiteboardShareStateChange(
        this, oldValue, newValue, whiteboardShareStateOperatorRecord.operator
      )
    )
  }

  override var chatMute: MemberMuteInfo? by ObservableState(chatMute) { oldValue, newValue ->
    notifyPropertyChanged(
      ChatBanStateChange(
        this,
        MemberUtil.getBannedState(oldValue),
        MemberUtil.getBannedState(newValue),
        newValue?.duration,
        newValue?.notifyExt,
        newValue?.operatorUserUuid
      )
    )
  }

  override var audioMute: MemberMuteInfo? by ObservableState(audioMute) { oldValue, newValue ->
    notifyPropertyChanged(
      AudioBanStateChange(
        this,
        MemberUtil.getBannedState(oldValue),
        MemberUtil.getBannedState(newValue),
        newValue?.duration,
        newValue?.notifyExt,
        newValue?.operatorUserUuid
      )
    )
  }

  override var videoMute: MemberMuteInfo? by ObservableState(videoMute) { oldValue, newValue ->
    notifyPropertyChanged(
      VideoBanStateChange(
        this,
        MemberUtil.getBannedState(oldValue),
        MemberUtil.getBannedState(newValue),
        newValue?.duration,
        newValue?.notifyExt,
        newValue?.operatorUserUuid
      )
    )
  }

  override val isChatBanned: Boolean
    get() = MemberUtil.getBannedState(chatMute)
  override val chatBanExpireTime: Long
    get() = MemberUtil.getBannedExpireTime(chatMute)
  override val tempChatBannedDuration: Long
    get() = MemberUtil.getBannedDuration(chatMute)
  override val isAudioBanned: Boolean
    get() = MemberUtil.getBannedState(audioMute)
  override val audioBanExpireTime: Long
    get() = MemberUtil.getBannedExpireTime(audioMute)
  override val tempAudioBannedDuration: Long
    get() = MemberUtil.getBannedDuration(audioMute)
  override val isVideoBanned: Boolean
    get() = MemberUtil.getBannedState(videoMute)
  override val videoBanExpireTime: Long
    get() = MemberUtil.getBannedExpireTime(videoMute)
  override val tempVideoBannedDuration: Long
    get() = MemberUtil.getBannedDuration(videoMute)

  override var isInSIPInviting: Boolean = false
  override var isInAppInviting: Boolean = false
  override var inviteState: NERoomMemberInviteState = NERoomMemberInviteState.UNKNOWN

  /**
   * The member's invite states with their operator. Assigning it copies the flags and the invite
   * state into the fields above, then reports a SIP invite change when the member is or was in a
   * SIP invite and its SIP pair changed, and likewise for an app invite.
   */
  override var stateInfo: MemberStateInfo? = null
    set(value) {
      field = value
      if (value == null) {
        return
      }
      val oldSip = isInSIPInviting to inviteState
      val oldApp = isInAppInviting to inviteState
      isInSIPInviting = value.isInSIPInviting
      isInAppInviting = value.isInAppInviting
      inviteState = value.inviteState
      val newSip = isInSIPInviting to inviteState
      val newApp = isInAppInviting to inviteState
      if ((oldSip.first || newSip.first) && oldSip != newSip) {
        notifyPropertyChanged(MemberSIPInviteStateChange(this, oldSip, newSip, value.operator))
      }
      if ((oldApp.first || newApp.first) && oldApp != newApp) {
        notifyPropertyChanged(MemberAppInviteStateChange(this, oldApp, newApp, value.operator))
      }
    }

  /**
   * Custom properties; changes of the keys in PropertyKeys.internalUseMemberPropertyKeys are not
   * reported.
   */
  override val propertyHolder: PropertyHolder = PropertyHolder(properties) { old, new, detail ->
    listOf(detail.added, detail.updated, detail.removed).forEach { map ->
      map.keys.removeAll(PropertyKeys.internalUseMemberPropertyKeys)
    }
    if (detail.hasChange) {
      notifyPropertyChanged(MemberPropertyChange(this, old, new, detail))
    }
  }

  /** Custom property values by key, internal keys left out. */
  override val properties: Map<String, String>
    get() = propertyHolder.value
      .filterKeys { !PropertyKeys.internalUseMemberPropertyKeys.contains(it) }
      .mapValues { it.value.value }

  /** Whether the member waits in the waiting room rather than being in the room. */
  open fun isInWaitingRoom(): Boolean = inWaitingRoom

  private fun updateRtcChannelState() {
    rtcChannelState = isInRtcChannelOnClientSide || isInRtcChannelOnServerSide
  }

  override fun toString(): String {
    return "RoomMember(uuid=$userUuid, rtcUid=$rtcUid, name=$name, role=$role, " +
      "audio=$isAudioOn, video=$isVideoOn, rtc=$isInRtcChannel, chatroom=$isInChatroom)"
  }
}
