/*
 * Local member with RTC credentials, whiteboard and annotation auth, and its own waiting-room
 * state held in a StateFlow. That state starts from isInWaitingRoomInitial, changes through
 * updateMyWaitingRoomState, is exposed read-only as myWaitingRoomState, and decides
 * isInWaitingRoom.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.NEClientType
import com.netease.yunxin.kit.roomkit.impl.waitingroom.MyWaitingRoomState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class LocalRoomMemberImpl(
  userUuid: String,
  userName: String,
  avatar: String?,
  role: RoomRole,
  isAudioOn: Boolean = false,
  isVideoOn: Boolean = false,
  isInRtcChannelOnServerSide: Boolean = false,
  isInChatroom: Boolean = false,
  isSharingScreen: Boolean = false,
  isSharingWhiteboard: Boolean = false,
  rtcUid: String? = null,
  var rtcKey: String? = null,
  var rtcToken: String? = null,
  var wbAuth: WhiteBoardAuth? = null,
  var annotationAuth: WhiteBoardAuth? = null,
  chatMute: MemberMuteInfo,
  audioMute: MemberMuteInfo,
  videoMute: MemberMuteInfo,
  properties: Map<String, NERoomPropertyValue>? = null,
  clientType: NEClientType,
  ext: String?,
  isInWaitingRoomInitial: Boolean
) : RoomMemberImpl(
  userUuid,
  rtcUid,
  userName,
  avatar,
  role,
  isAudioOn,
  isVideoOn,
  isInRtcChannelOnServerSide,
  isInChatroom,
  isSharingScreen,
  isSharingWhiteboard,
  chatMute,
  audioMute,
  videoMute,
  isInWaitingRoom = isInWaitingRoomInitial,
  properties,
  clientType,
  ext
) {

  /**
   * Status starts at 1 if the member begins in the waiting room, otherwise 3, with reason -1.
   */
  private val _myWaitingRoomState =
    MutableStateFlow(
      MyWaitingRoomState(
        if (isInWaitingRoomInitial) 1 else 3,
        -1
      )
    )

  /**
   * Emits only when the status changes, so a call with the current status but a new reason is
   * ignored and the old reason stays.
   */
  fun updateMyWaitingRoomState(status: Int, reason: Int) {
    val curStatus = _myWaitingRoomState.value.status
    if (status != curStatus) {
      _myWaitingRoomState.value = MyWaitingRoomState(status, reason)
    }
  }

  /**
   * Statuses 1 and 2 count as being in the waiting room; any other status does not.
   */
  override fun isInWaitingRoom(): Boolean {
    return _myWaitingRoomState.value.status == 1 || _myWaitingRoomState.value.status == 2
  }

  /**
   * Clears the token on read, so a second call returns null until rtcToken is set again.
   */
  fun getOneshotRtcToken(): String? {
    val result = rtcToken
    rtcToken = null
    return result
  }

  val myWaitingRoomState: StateFlow<MyWaitingRoomState> = _myWaitingRoomState
}
