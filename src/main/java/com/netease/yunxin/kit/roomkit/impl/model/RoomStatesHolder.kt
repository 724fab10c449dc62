/*
 * Declares the room-state holder through which live, waiting-room, ban, name, capacity,
 * annotation, whiteboard, recording and extension state is read and updated.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.impl.live.RoomLiveInfo

internal interface RoomStatesHolder {
  var liveState: RoomLiveInfo?

  var waitingRoomState: WaitingRoomProperty

  /**
   * isFromServerEvent tells the holder whether the change came from a server event.
   */
  fun updateRoomBanState(muteProperty: MuteProperty?, isFromServerEvent: Boolean)

  fun updateRoomName(roomName: String)

  fun updateRoomMaxMembers(maxMembers: Int)

  fun updateAnnotationInfo(enabled: Boolean, operator: String?)

  fun updateWhiteboardSharingMember()

  fun updateWhiteboardSharingInfo(uuid: String?, operator: String?)

  fun updateRecordId(recordId: String?, operator: String?)

  fun updateRoomExt(roomExt: String?)

  val propertyHolder: PropertyHolder
}
