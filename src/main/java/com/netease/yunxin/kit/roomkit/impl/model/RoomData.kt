/*
 * Holds the client-side state of one room: name and limits, mute settings, live and waiting-room
 * state, whiteboard and annotation state, extra properties, and the member maps. Most fields use
 * ObservableState delegates, and their callbacks post a typed change event through the inherited
 * PropertyChangeRegistry, so listeners learn of each change made through the update methods. Extra
 * room properties live in a PropertyHolder. On each change, the holder recomputes the lock,
 * blacklist and annotation flags from the "lock", "blacklist" and "annotationState" entries, then
 * reports the rest of the change. Operator strings are stored before the change they describe and
 * cleared on their first read, so the order of assignments in the update methods matters.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.common.utils.removeWhen
import com.netease.yunxin.kit.roomkit.impl.live.RoomLiveInfo
import com.netease.yunxin.kit.roomkit.impl.utils.ObservableState
import com.netease.yunxin.kit.roomkit.impl.utils.PropertyChangeRegistry
import kotlin.properties.Delegates

/**
 * Constructor values seed the observable fields, so building the object posts no change events for
 * them. Later assignments go through the delegates and their callbacks.
 */
internal class RoomData(
  val roomArchiveId: String?,
  val roomUuid: String,
  roomName: String,
  roomMaxMembers: Int,
  var password: String?,
  var rtcCid: String?,
  remainingSeconds: Long,
  var eventBuffMillis: Long,
  roomProperties: RoomProperties,
  roomExt: String?
) : PropertyChangeRegistry<RoomInfoChangeEvent>(), RoomStatesHolder {

  var cloudRecordId: String? by ObservableState(roomProperties.record?.recordId) { oldValue, newValue ->
    notifyPropertyChanged(RoomCloudRecordChange(this, oldValue, newValue))
  }

  var roomName: String by ObservableState(roomName) { oldValue, newValue ->
    notifyPropertyChanged(RoomNameChange(this, oldValue, newValue))
  }

  var roomMaxMembers: Int by ObservableState(roomMaxMembers) { oldValue, newValue ->
    notifyPropertyChanged(RoomMaxMembersChange(this, oldValue, newValue))
  }

  var roomExt: String? by ObservableState(roomExt) { oldValue, newValue ->
    notifyPropertyChanged(RoomExtChange(this, oldValue, newValue))
  }

  var remainingSeconds: Long by ObservableState(remainingSeconds) { oldValue, newValue ->
    notifyPropertyChanged(RoomRemainingSecondsRenew(this, oldValue, newValue))
  }

  /**
   * The initial value is built even when roomProperties.mute is null, and then it is a
   * RoomMuteInfo whose fields are all null rather than a null reference.
   */
  var roomChatMute: RoomMuteInfo? by ObservableState(
    covertMuteDetailToRoomMuteInfo(
      roomProperties.mute?.chat, roomProperties.mute?.notifyExt
    )
  ) { oldValue, newValue ->
    notifyPropertyChanged(RoomChatBanStateChange(this, oldValue, newValue))
  }

  var roomAudioMute: RoomMuteInfo? by ObservableState(
    covertMuteDetailToRoomMuteInfo(
      roomProperties.mute?.audio, roomProperties.mute?.notifyExt
    )
  ) { oldValue, newValue ->
    notifyPropertyChanged(RoomAudioBanStateChange(this, oldValue, newValue))
  }

  var roomVideoMute: RoomMuteInfo? by ObservableState(
    covertMuteDetailToRoomMuteInfo(
      roomProperties.mute?.video, roomProperties.mute?.notifyExt
    )
  ) { oldValue, newValue ->
    notifyPropertyChanged(RoomVideoBanStateChange(this, oldValue, newValue))
  }

  /**
   * These plain fields and the channel names below post no change events when reassigned.
   */
  var seatState: RoomSeatProperty? = roomProperties.roomSeat
  var sip: SipCidProperty? = roomProperties.sip
  var roomProfileState: RoomProfileProperty? = roomProperties.roomProfile

  /**
   * Reading this before it has been assigned throws IllegalStateException, which is why toString
   * wraps the read in runCatching.
   */
  var localMember: LocalRoomMemberImpl by Delegates.notNull()
  val uid2members: LinkedHashMap<String, RoomMemberImpl> = LinkedHashMap()
  /**
   * Keys are the decimal string form of an RTC id, matching the Long-to-String conversion in
   * getMember and hasMember.
   */
  val rtcId2members: LinkedHashMap<String, RoomMemberImpl> = LinkedHashMap()
  val pendingJoinedRtcIds: HashSet<String> = HashSet()

  var whiteboardSharingUuid: String? = null
  private var whiteboardSharingMember: RoomMemberImpl? by ObservableState(
    null
  ) { oldValue, newValue ->
    notifyPropertyChanged(RoomWhiteboardStateChange(this, oldValue, newValue))
  }

  var whiteboardChannelName = roomProperties.whiteboard?.channelName
  var annotationChannelName = roomProperties.annotation?.channelName

  override var liveState: RoomLiveInfo? by ObservableState(
    roomProperties.live
  ) { oldValue, newValue ->
    notifyPropertyChanged(RoomLiveStateChange(this, oldValue, newValue))
  }

  var chatroomState: ChatroomProperty? = roomProperties.chatroom

  /**
   * A missing waiting-room property falls back to WaitingRoomProperty(false), so this field is
   * never null.
   */
  override var waitingRoomState: WaitingRoomProperty by ObservableState(
    roomProperties.waitingRoom ?: WaitingRoomProperty(false)
  ) { oldValue, newValue ->
    notifyPropertyChanged(RoomWaitingRoomStateChange(this, oldValue, newValue))
  }

  /**
   * The callback recomputes the derived flags first, so their own change events fire before any
   * RoomPropertyChange.
   */
  override val propertyHolder = PropertyHolder(roomProperties.extraProperties) { old, map, detail ->
    updateStates()
    // Changes to internally used keys are not reported to listeners
    val predicate: (entry: Map.Entry<String, *>) -> Boolean = {
      PropertyKeys.internalUseRoomPropertyKeys.contains(it.key)
    }
    // This filters the added, removed and updated maps in place, so listeners never see entries
    // for internal keys.
    removeWhen(detail.added, predicate)
    removeWhen(detail.removed, predicate)
    removeWhen(detail.updated, predicate)
    // If a change touched only internal keys, hasChange is false after filtering and no
    // RoomPropertyChange is sent, although updateStates may still have fired flag events.
    if (detail.hasChange) {
      notifyPropertyChanged(RoomPropertyChange(this, old, map, detail))
    }
  }

  /**
   * This is declared after propertyHolder because computeLockState reads it; Kotlin runs
   * initializers in order, so moving it above would read a holder that is not yet built.
   */
  var isLocked by ObservableState(computeLockState()) { oldValue, newValue ->
    notifyPropertyChanged(RoomLockStateChange(this, oldValue, newValue))
  }

  var isRoomBlacklistEnabled by ObservableState(computeBlacklistState()) { oldValue, newValue ->
    notifyPropertyChanged(RoomBlacklistStateChange(this, oldValue, newValue))
  }

  var isAnnotationEnabled by ObservableState(computeAnnotationState()) { oldValue, newValue ->
    notifyPropertyChanged(
      RoomAnnotationStateChange(
        this,
        oldValue,
        newValue,
        annotationStateOperator
      )
    )
  }

  init {
    updateStates()
  }

  // Each operator getter returns the stored value once and then clears it
  private var _cloudRecordStateOperator: String? = null
  var cloudRecordStateOperator: String?
    get() = _cloudRecordStateOperator.apply {
      _cloudRecordStateOperator = null
    }
    set(value) {
      _cloudRecordStateOperator = value
    }

  private var _whiteboardStateOperator: String? = null
  var whiteboardStateOperator: String?
    get() = _whiteboardStateOperator.apply {
      _whiteboardStateOperator = null
    }
    set(value) {
      _whiteboardStateOperator = value
    }

  private var _annotationStateOperator: String? = null
  var annotationStateOperator: String?
    get() = _annotationStateOperator.apply {
      _annotationStateOperator = null
    }
    set(value) {
      _annotationStateOperator = value
    }

  fun getMember(uuid: String) = uid2members[uuid]
  /**
   * For example, rtcId 12345L looks up the key "12345".
   */
  fun getMember(rtcId: Long) = rtcId2members[rtcId.toString()]
  fun hasMember(uuid: String) = uid2members.containsKey(uuid)
  fun hasMember(rtcId: Long) = rtcId2members.containsKey(rtcId.toString())

  override fun updateWhiteboardSharingInfo(uuid: String?, operator: String?) {
    this.whiteboardSharingUuid = uuid
    this.whiteboardStateOperator = operator
  }

  override fun updateWhiteboardSharingMember() {
    // A null uuid, or one with no member in uid2members, sets the sharing member to null.
    this.whiteboardSharingMember = uid2members[this.whiteboardSharingUuid]
  }

  /**
   * The operator must be stored first, because the isAnnotationEnabled callback reads
   * annotationStateOperator while building its event and clears it in doing so.
   */
  override fun updateAnnotationInfo(enabled: Boolean, operator: String?) {
    this.annotationStateOperator = operator
    this.isAnnotationEnabled = enabled
  }

  override fun updateRoomName(roomName: String) {
    this.roomName = roomName
  }

  override fun updateRoomMaxMembers(maxMembers: Int) {
    this.roomMaxMembers = maxMembers
  }

  override fun updateRoomExt(roomExt: String?) {
    this.roomExt = roomExt
  }

  override fun updateRecordId(recordId: String?, operator: String?) {
    this.cloudRecordId = recordId
    this.cloudRecordStateOperator = operator
  }

  private fun updateStates() {
    // Assigning the recomputed values sends events only through the delegates' callbacks. When
    // called from the property callback, annotationStateOperator is whatever updateAnnotationInfo
    // left unread.
    isLocked = computeLockState()
    isRoomBlacklistEnabled = computeBlacklistState()
    isAnnotationEnabled = computeAnnotationState()
  }

  /**
   * Only the exact string "1" locks the room; "0", any other value or a missing entry leaves it
   * unlocked.
   */
  private fun computeLockState() = propertyHolder.value["lock"]?.value == "1"

  // The blacklist counts as enabled when the property is absent
  private fun computeBlacklistState() = propertyHolder.value["blacklist"]?.value == "1" ||
    propertyHolder.value["blacklist"] == null

  /**
   * As with the lock, only the exact string "1" enables annotation, and a missing entry disables
   * it.
   */
  private fun computeAnnotationState() = propertyHolder.value["annotationState"]?.value == "1"

  fun editor(): RoomDataEditor {
    return RoomDataEditor(this)
  }

  /**
   * For a server event, only details flagged modified are replaced, so unflagged ones keep their
   * old state. Otherwise all three are overwritten, and a missing detail becomes a RoomMuteInfo
   * with null fields.
   */
  override fun updateRoomBanState(mute: MuteProperty?, isFromServerEvent: Boolean) {
    if (isFromServerEvent) {
      if (mute?.chat?.modified == true) {
        roomChatMute = covertMuteDetailToRoomMuteInfo(
          mute?.chat, mute?.notifyExt
        )
      }

      if (mute?.audio?.modified == true) {
        roomAudioMute = covertMuteDetailToRoomMuteInfo(
          mute?.audio, mute?.notifyExt
        )
      }

      if (mute?.video?.modified == true) {
        roomVideoMute = covertMuteDetailToRoomMuteInfo(
          mute?.video, mute?.notifyExt
        )
      }
    } else {
      roomChatMute = covertMuteDetailToRoomMuteInfo(
        mute?.chat, mute?.notifyExt
      )
      roomAudioMute = covertMuteDetailToRoomMuteInfo(
        mute?.audio, mute?.notifyExt
      )
      roomVideoMute = covertMuteDetailToRoomMuteInfo(
        mute?.video, mute?.notifyExt
      )
    }
  }

  /**
   * This always returns a non-null RoomMuteInfo, and the same notifyExt is attached to chat, audio
   * and video alike.
   */
  private fun covertMuteDetailToRoomMuteInfo(mute: MuteDetail?, notifyExt: String?): RoomMuteInfo {
    return RoomMuteInfo(mute?.mute, mute?.operatorUserUuid, mute?.modifyTime, notifyExt)
  }

  override fun toString(): String {
    // localMember is read through runCatching so that printing works before the local member is
    // assigned.
    return "RoomData(roomUuid='$roomUuid', password=$password, " +
      "rtcCid=$rtcCid, eventBuffMillis=$eventBuffMillis, cloudRecordId=$cloudRecordId, " +
      "roomName='$roomName', roomExt=$roomExt, remainingSeconds=$remainingSeconds, sip=$sip, " +
      "roomProfile=$roomProfileState, localMember=${runCatching { localMember }.getOrNull()}, " +
      "uid2members=$uid2members, rtcId2members=$rtcId2members, " +
      "pendingJoinedRtcIds=$pendingJoinedRtcIds, whiteboardSharingUuid=$whiteboardSharingUuid, " +
      "whiteboardSharingMember=$whiteboardSharingMember, _whiteboardStateOperator=$_whiteboardStateOperator, " +
      "whiteboardStateOperator=$whiteboardStateOperator, " +
      "roomChatMute=$roomChatMute,roomAudioMute=$roomAudioMute,roomVideoMute=$roomVideoMute " +
      "liveState=$liveState, propertyHolder=$propertyHolder, isLocked=$isLocked)"
  }
}
