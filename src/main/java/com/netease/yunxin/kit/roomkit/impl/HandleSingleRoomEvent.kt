/*
 * Turns one server room event at a time into edits on the room's state and sends them out with a
 * single `dispatcher.commit()` at the end. The main function branches on the event type.
 * Member-level branches look the member up through `memberStates`, which refuses anyone not in
 * `roomData`; stream and invite events have their own helpers. A room-closed event, or a leave
 * event that names the local user, ends the room through `shutdown` instead of editing state.
 * Blacklist events skip the dispatcher and notify listeners later.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NEClientType
import com.netease.yunxin.kit.roomkit.api.NERoomEndReason
import com.netease.yunxin.kit.roomkit.impl.model.MemberAddToBlacklistEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberAppInviteStateChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberExtChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberInfo
import com.netease.yunxin.kit.roomkit.impl.model.MemberJoinChatroomEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberJoinRoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberJoinRtcChannelEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberLeaveChatroomEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberLeaveRoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberLeaveRtcChannelEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberMuteInfo
import com.netease.yunxin.kit.roomkit.impl.model.MemberNameChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyDeleteEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyUpdateEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberRemoveFromBlacklistEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberRoleChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberSIPInviteStateChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberStateInfo
import com.netease.yunxin.kit.roomkit.impl.model.MemberStreamDeleteEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberStreamDetail
import com.netease.yunxin.kit.roomkit.impl.model.MemberStreamResetEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberStreamUpdateEvent
import com.netease.yunxin.kit.roomkit.impl.model.MuteInfo
import com.netease.yunxin.kit.roomkit.impl.model.NERoomMemberInviteType
import com.netease.yunxin.kit.roomkit.impl.model.PropertyKeys
import com.netease.yunxin.kit.roomkit.impl.model.RoomClosedEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomExtUpdateEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomLiveChangeMessageEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomMaxMembersChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberImpl
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberState
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberStatesHolder
import com.netease.yunxin.kit.roomkit.impl.model.RoomNameUpdateEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomPropertyDeleteEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomPropertyUpdateEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomRemainingSecondsRenewEvent
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

/**
 * Applies one room event to the room state through [dispatcher]: room info and properties go to
 * its room states, member states to the member's states; joins and leaves to its member list.
 * Events of no concern to the room state (seats, waiting room, messages) are left to their
 * controllers.
 */
internal fun RoomContextImpl.handleSingleRoomEvent(dispatcher: EventsDispatcher, event: RoomEvent) {
  RoomLog.i("RoomContext", "handle room event: $event")
  // The editor is fetched for every event, even for those that never touch it. Edits made through
  // it are committed by `dispatcher.commit()` after the `when`.
  val states = dispatcher.getRoomStatesEditor()
  when (event) {
    is RoomNameUpdateEvent -> states.updateRoomName(event.detail.roomName)
    is RoomExtUpdateEvent -> states.updateRoomExt(event.detail.ext)
    is RoomMaxMembersChangeEvent -> states.updateRoomMaxMembers(event.detail.maxMembers)
    is RoomRemainingSecondsRenewEvent ->
      event.renewData.remainingSeconds?.let { roomData.remainingSeconds = it }
    is RoomPropertyUpdateEvent ->
      applyRoomProperties(event.detail.properties, event.getOperatorUuid(), false)
    is RoomPropertyDeleteEvent ->
      deleteRoomProperties(event.detail.properties, event.detail.operator?.userUuid)
    is RoomLiveChangeMessageEvent -> states.liveState = event.detail
    is RoomClosedEvent -> {
      // The server's reason string is matched against each `NERoomEndReason`'s `camelCaseName`. A
      // missing or unmatched string falls back to `CLOSE_BY_MEMBER`.
      val reason = NERoomEndReason.values().firstOrNull { it.camelCaseName == event.detail.reason }
        ?: NERoomEndReason.CLOSE_BY_MEMBER
      shutdown(reason)
    }
    is MemberJoinRoomEvent -> {
      // The list is split in two. Members already in `roomData`, such as invitees added by
      // `applyInviteState`, only have their states reapplied. The rest are created and added in
      // one `addMembers` call. The `!!` lookup relies on the `hasMember` filter just above it.
      val joined = event.detail.members.filter { !roomData.hasMember(it.userUuid) }
      event.detail.members.filter { roomData.hasMember(it.userUuid) }.forEach {
        applyMemberStates(roomData.uid2members[it.userUuid]!!, it)
      }
      if (joined.isNotEmpty()) {
        dispatcher.addMembers(joined.map { createMember(it) })
      }
    }
    is MemberLeaveRoomEvent -> {
      val members = event.detail.members
      // If the local user is among those leaving, the room ends for it. An operator other than the
      // local user gives `KICK_OUT`; a null operator, or the local user itself, gives
      // `KICK_BY_SELF`. The return skips `removeMembers` and `commit`.
      if (members.any { it.userUuid == localUserUuid }) {
        val operator = event.detail.operator?.userUuid
        shutdown(
          if (operator != null && operator != localUserUuid) {
            NERoomEndReason.KICK_OUT
          } else {
            NERoomEndReason.KICK_BY_SELF
          }
        )
        return
      }
      // A member without an `rtcUid` is removed with an empty string in its place.
      dispatcher.removeMembers(members.map { it.userUuid to it.rtcUid.orEmpty() })
    }
    is MemberJoinRtcChannelEvent -> event.detail.members.forEach {
      // Members unknown to `roomData` are skipped here, since `memberStates` answers null; the
      // same holds in the three branches below.
      memberStates(dispatcher, it)?.isInRtcChannelOnServerSide = true
    }
    is MemberLeaveRtcChannelEvent -> event.detail.members.forEach {
      memberStates(dispatcher, it)?.isInRtcChannelOnServerSide = false
    }
    is MemberJoinChatroomEvent -> event.detail.members.forEach {
      memberStates(dispatcher, it)?.isInChatroom = true
    }
    is MemberLeaveChatroomEvent -> event.detail.members.forEach {
      memberStates(dispatcher, it)?.isInChatroom = false
    }
    is MemberStreamUpdateEvent -> applyStreams(dispatcher, event.detail, StreamChange.UPDATE)
    is MemberStreamDeleteEvent -> applyStreams(dispatcher, event.detail, StreamChange.DELETE)
    is MemberStreamResetEvent -> applyStreams(dispatcher, event.detail, StreamChange.RESET)
    is MemberPropertyUpdateEvent -> {
      // For a member not in the room, the function returns here, before `dispatcher.commit()`.
      val holder = memberStates(dispatcher, event.detail.member) ?: return
      val properties = event.detail.properties
      // Each part of the update is applied only when present; absent fields keep their current
      // values.
      properties.states?.let { memberStates ->
        memberStates.isInRtcChannel?.let { holder.isInRtcChannelOnServerSide = it }
        memberStates.isInChatroom?.let { holder.isInChatroom = it }
      }
      properties.mute?.let { mute ->
        mute.chat?.let { holder.chatMute = it.toMuteInfo(mute.notifyExt) }
        mute.audio?.let { holder.audioMute = it.toMuteInfo(mute.notifyExt) }
        mute.video?.let { holder.videoMute = it.toMuteInfo(mute.notifyExt) }
      }
      properties.extraProperties?.takeIf { it.isNotEmpty() }?.let { extra ->
        holder.propertyHolder.update(extra)
        // The value "1" marks audio as disconnected; any other value, such as "0", sets
        // `isAudioConnected` to true.
        extra[PropertyKeys.AUDIO_DISCONNECTED]?.let { holder.isAudioConnected = it.value != "1" }
      }
    }
    is MemberPropertyDeleteEvent -> {
      val holder = memberStates(dispatcher, event.detail.member) ?: return
      // Only the key names are used for deletion. A null `extraProperties` gives an empty set and
      // changes nothing.
      val keys = event.detail.properties.extraProperties?.keys.orEmpty()
      if (keys.isNotEmpty()) {
        holder.propertyHolder.delete(keys)
        if (keys.contains(PropertyKeys.AUDIO_DISCONNECTED)) {
          // Removing the disconnected flag puts audio back to connected.
          holder.isAudioConnected = true
        }
      }
    }
    is MemberRoleChangeEvent ->
      memberStates(dispatcher, event.detail.member)?.role = roleOf(event.detail.member.role)
    is MemberNameChangeEvent -> memberStates(dispatcher, event.detail.member)?.let {
      // The operator is recorded before the name is set.
      it.nameOperator = event.detail.operatorMember?.userUuid
      it.name = event.detail.userName
    }
    is MemberExtChangeEvent -> memberStates(dispatcher, event.detail.member)?.ext = event.detail.member.ext
    is MemberAddToBlacklistEvent -> notifyListenersDelay(MemberAddToBlacklistNotifier(event, this))
    is MemberRemoveFromBlacklistEvent ->
      notifyListenersDelay(MemberRemoveFromBlacklistNotifier(event, this))
    is MemberSIPInviteStateChangeEvent ->
      applyInviteState(dispatcher, event.detail.member, event.detail.operatorMember)
    is MemberAppInviteStateChangeEvent ->
      applyInviteState(dispatcher, event.detail.member, event.detail.operatorMember)
    else -> Unit
  }
  dispatcher.commit()
}

/** The states of the room member [member] names, or null when it is not in the room. */
private fun RoomContextImpl.memberStates(
  dispatcher: EventsDispatcher,
  member: MemberInfo
): RoomMemberStatesHolder? {
  // This is the single gate for member edits: a member not in `roomData` is logged and answered
  // with null.
  if (!roomData.hasMember(member.userUuid)) {
    RoomLog.i("RoomContext", "member ${member.userUuid} not in room")
    return null
  }
  // A null `rtcUid` is passed on as an empty string.
  return dispatcher.getMemberStatesEditor(member.userUuid, member.rtcUid.orEmpty())
}

/**
 * Applies an invitee's invite state. A new invitee is added to the room first, without a join
 * event; one whose invite ended before it joined (its state is LEFT) is taken out again after,
 * without a leave event.
 */
private fun RoomContextImpl.applyInviteState(
  dispatcher: EventsDispatcher,
  member: MemberInfo,
  operator: MemberInfo?
) {
  // The invitee enters `roomData` directly rather than through `dispatcher.addMembers`. The client
  // type is `UNKNOWN` because the invite data carries none.
  if (!roomData.hasMember(member.userUuid)) {
    addMemberToRoomData(
      RoomMemberImpl(
        member.userUuid, member.rtcUid, member.userName, member.userIcon, roleOf(member.role),
        clientType = NEClientType.UNKNOWN, ext = member.ext
      )
    )
  }
  // This comes after the member has been ensured in `roomData`, so `memberStates` can find it.
  memberStates(dispatcher, member)?.stateInfo = member.toStateInfo(operator?.userUuid)
  // The member is removed only after the state info is set, so its final invite state is recorded
  // first.
  if (member.state == RoomMemberState.LEFT) {
    removeMemberFromRoomData(member.userUuid)
  }
}

/**
 * Picks how `applyStreams` reads the streams of an event.
 */
private enum class StreamChange { UPDATE, DELETE, RESET }

/**
 * Sets a member's audio, video and screen share from a stream event: UPDATE sets the streams it
 * names, DELETE turns them off, RESET makes the named set the whole set. The operator is recorded
 * first so the change events name it.
 */
private fun RoomContextImpl.applyStreams(
  dispatcher: EventsDispatcher,
  detail: MemberStreamDetail,
  change: StreamChange
) {
  val holder = memberStates(dispatcher, detail.member) ?: return
  val operator = detail.operator?.userUuid
  val streams = detail.streams
  // All three operator records are set, even when the event touches only one stream. A null
  // operator clears them.
  holder.audioStateOperatorRecord.operator = operator
  holder.videoStateOperatorRecord.operator = operator
  holder.screenShareStateOperatorRecord.operator = operator
  when (change) {
    StreamChange.UPDATE -> {
      // For `UPDATE`, whether a stream's entry is present decides whether that stream is touched.
      // For example, an event naming only video sets `isVideoOn` and leaves audio and screen share
      // as they were.
      streams.audio?.let { holder.isAudioOn = streams.isAudioOn }
      streams.video?.let { holder.isVideoOn = streams.isVideoOn }
      streams.subVideo?.let { holder.isSharingScreen = streams.isSubVideoOn }
    }
    StreamChange.DELETE -> {
      // For `DELETE`, a named stream is turned off whatever its entry holds.
      streams.audio?.let { holder.isAudioOn = false }
      streams.video?.let { holder.isVideoOn = false }
      streams.subVideo?.let { holder.isSharingScreen = false }
    }
    StreamChange.RESET -> {
      // For `RESET`, all three flags are overwritten, including those for streams the event does
      // not name.
      holder.isAudioOn = streams.isAudioOn
      holder.isVideoOn = streams.isVideoOn
      holder.isSharingScreen = streams.isSubVideoOn
    }
  }
}

/**
 * The entry's own `notifyExt` takes precedence over the one passed in.
 */
private fun MuteInfo.toMuteInfo(notifyExt: String?): MemberMuteInfo {
  return MemberMuteInfo(mute, expireTime, duration, operatorUserUuid, modifyTime, this.notifyExt ?: notifyExt)
}

/**
 * For example, state `INVITING` with invite type `SIP` gives `(true, false, inviteState,
 * operator)`. Any state other than `INVITING` gives false for both flags.
 */
private fun MemberInfo.toStateInfo(operator: String?): MemberStateInfo {
  val inviting = state == RoomMemberState.INVITING
  return MemberStateInfo(
    inviting && inviteType == NERoomMemberInviteType.SIP,
    inviting && inviteType == NERoomMemberInviteType.APP,
    inviteState,
    operator
  )
}
