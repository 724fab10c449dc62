/*
 * Stages edits to a RoomData without touching it until commit. Construction copies the origin's
 * room state, including a fresh map of property values, so updates made through the
 * RoomStatesHolder methods change only this editor. commit then writes each staged value back to
 * the origin through its update methods and setters, and merges the copied properties with
 * updateFrom. Fields changed on the origin after construction are overwritten with the editor's
 * snapshot when commit runs.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.impl.live.RoomLiveInfo

internal class RoomDataEditor(private val origin: RoomData) : RoomStatesHolder {

  private var whiteboardSharingUuid = origin.whiteboardSharingUuid
  private var whiteboardStateOperator = origin.whiteboardStateOperator

  private var isAnnotationEnabled = origin.isAnnotationEnabled
  private var annotationStateOperator = origin.annotationStateOperator

  override var liveState: RoomLiveInfo? = origin.liveState

  override var waitingRoomState: WaitingRoomProperty = origin.waitingRoomState

  private var roomName = origin.roomName
  private var roomMaxMembers = origin.roomMaxMembers
  private var roomExt = origin.roomExt
  private var roomChatMute: RoomMuteInfo? = origin.roomChatMute
  private var roomAudioMute: RoomMuteInfo? = origin.roomAudioMute
  private var roomVideoMute: RoomMuteInfo? = origin.roomVideoMute

  private var cloudRecordId = origin.cloudRecordId
  private var cloudRecordStateOperator = origin.cloudRecordStateOperator

  /**
   * Each property value is copied into a new NERoomPropertyValue so staged edits do not alter the
   * origin's entries; the trailing three-argument callback does nothing, so changes made here
   * trigger no reaction.
   */
  override val propertyHolder: PropertyHolder =
    PropertyHolder(
      mutableMapOf<String, NERoomPropertyValue>().apply {
        origin.propertyHolder.value.forEach {
          put(it.key, NERoomPropertyValue(it.value.value, it.value.time))
        }
      }
    ) { _, _, _ -> }

  override fun updateRoomName(roomName: String) {
    this.roomName = roomName
  }

  override fun updateRoomMaxMembers(maxMembers: Int) {
    this.roomMaxMembers = maxMembers
  }

  override fun updateRoomExt(roomExt: String?) {
    this.roomExt = roomExt
  }

  override fun updateWhiteboardSharingInfo(uuid: String?, operator: String?) {
    whiteboardSharingUuid = uuid
    whiteboardStateOperator = operator
  }

  override fun updateWhiteboardSharingMember() {
    // DO NOTHING
  }

  override fun updateAnnotationInfo(enabled: Boolean, operator: String?) {
    this.annotationStateOperator = operator
    this.isAnnotationEnabled = enabled
  }

  override fun updateRecordId(recordId: String?, operator: String?) {
    cloudRecordId = recordId
    cloudRecordStateOperator = operator
  }

  /**
   * Server events replace only the channels whose modified flag is true and keep the rest;
   * otherwise all three are replaced, and a null muteProperty yields RoomMuteInfo objects with
   * all-null fields rather than null.
   */
  override fun updateRoomBanState(muteProperty: MuteProperty?, isFromServerEvent: Boolean) {
    if (isFromServerEvent) {
      if (muteProperty?.chat?.modified == true) {
        this.roomChatMute =
          covertMuteDetailToRoomMuteInfo(muteProperty.chat, muteProperty.notifyExt)
      }
      if (muteProperty?.audio?.modified == true) {
        this.roomAudioMute =
          covertMuteDetailToRoomMuteInfo(muteProperty.audio, muteProperty.notifyExt)
      }
      if (muteProperty?.video?.modified == true) {
        this.roomVideoMute =
          covertMuteDetailToRoomMuteInfo(muteProperty.video, muteProperty.notifyExt)
      }
    } else {
      this.roomChatMute =
        covertMuteDetailToRoomMuteInfo(muteProperty?.chat, muteProperty?.notifyExt)
      this.roomAudioMute =
        covertMuteDetailToRoomMuteInfo(muteProperty?.audio, muteProperty?.notifyExt)
      this.roomVideoMute =
        covertMuteDetailToRoomMuteInfo(muteProperty?.video, muteProperty?.notifyExt)
    }
  }
  /**
   * Always returns a non-null RoomMuteInfo, copying absent MuteDetail fields as null.
   */
  private fun covertMuteDetailToRoomMuteInfo(mute: MuteDetail?, notifyExt: String?): RoomMuteInfo {
    return RoomMuteInfo(mute?.mute, mute?.operatorUserUuid, mute?.modifyTime, notifyExt)
  }

  /** 提交数据 */
  fun commit() {
    origin.updateRoomName(roomName)
    origin.updateRoomMaxMembers(roomMaxMembers)
    origin.updateRoomExt(roomExt)
    origin.roomChatMute = roomChatMute
    origin.roomAudioMute = roomAudioMute
    origin.roomVideoMute = roomVideoMute
    origin.updateWhiteboardSharingInfo(whiteboardSharingUuid, whiteboardStateOperator)
    origin.updateWhiteboardSharingMember()
    origin.updateAnnotationInfo(isAnnotationEnabled, annotationStateOperator)
    origin.updateRecordId(cloudRecordId, cloudRecordStateOperator)
    origin.liveState = liveState
    origin.waitingRoomState = waitingRoomState
    // Properties are merged via updateFrom rather than replaced, so the origin keeps its own
    // PropertyHolder instance.
    origin.propertyHolder.updateFrom(propertyHolder)
  }
}
