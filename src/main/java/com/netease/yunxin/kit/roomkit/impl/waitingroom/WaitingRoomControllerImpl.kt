/*
 * Tracks the waiting room of one room for this client. Room events are split by whether they
 * concern this device's own member: its own events update the local member's waiting-room state,
 * and other members' events are posted to registered listeners. Host operations each log, record
 * their arguments on an ApiEvent and launch a repository call that reports through
 * ApiEventCallback. The shared roomInfoState holds the member count and enable flag, and a
 * collector started in init pushes its changes to listeners. getMyWaitingRoomState resyncs the
 * local member's state from the server with up to three attempts.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NEErrorCode
import com.netease.yunxin.kit.roomkit.api.NERoomEndReason
import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomController
import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomInfo
import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomListener
import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomManager
import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomMember
import com.netease.yunxin.kit.roomkit.impl.ApiEventCallback
import com.netease.yunxin.kit.roomkit.impl.IDestroyable
import com.netease.yunxin.kit.roomkit.impl.model.MemberJoinWaitingRoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberLeaveWaitingRoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.WaitingRoomAllMembersKickedEvent
import com.netease.yunxin.kit.roomkit.impl.model.WaitingRoomHostInfoChangedEvent
import com.netease.yunxin.kit.roomkit.impl.model.WaitingRoomMemberAdmittedEvent
import com.netease.yunxin.kit.roomkit.impl.model.WaitingRoomMemberNameChangedEvent
import com.netease.yunxin.kit.roomkit.impl.model.WaitingRoomProperty
import com.netease.yunxin.kit.roomkit.impl.model.map
import com.netease.yunxin.kit.roomkit.impl.model.onSuccessWithData
import com.netease.yunxin.kit.roomkit.impl.repository.DeviceId
import com.netease.yunxin.kit.roomkit.impl.repository.WaitingRoomRepository
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class WaitingRoomControllerImpl(
  private val roomData: RoomData,
  private val isSupported: Boolean,
  private val lifecycleScope: CoroutineScope,
  private val repository: WaitingRoomRepository,
  private val roomEventsFlow: Flow<RoomEvent>,
  private val roomApiReporter: InRoomReporter,
  internal val shutdown: (endReason: NERoomEndReason) -> Unit
) : CoroutineRunner(lifecycleScope), NEWaitingRoomController, IDestroyable {

  /**
   * Sequence of the last applied member count; 0 means nothing applied yet, so the first count is
   * accepted whatever its sequence.
   */
  private var curEventSequence = 0L
  private val roomUuid = roomData.roomUuid
  /**
   * Guard so overlapping calls to getMyWaitingRoomState start only one sync; it is cleared only
   * after the whole retry loop has finished.
   */
  @Volatile private var gettingMyWaitingRoomState = false

  internal val localMember = roomData.localMember
  internal val listeners = ListenerRegistry<NEWaitingRoomListener>()
  /**
   * Starts with memberCount 0 and the enable flag and background image from roomData; as a state
   * flow it skips re-emitting a value equal to the current one.
   */
  private val roomInfoState =
    MutableStateFlow(
      WaitingRoomInfoImpl(0, roomData.waitingRoomState.enable, roomData.waitingRoomState.backgroundImage)
    )

  /**
   * The three collectors run in lifecycleScope and live as long as that scope; destroy() does not
   * stop them.
   */
  init {
    RoomLog.api(TAG, "init: supported=${isSupported()}")
    lifecycleScope.launch {
      roomEventsFlow.onEach { handleWaitingRoomEvents(it) }.collect()
    }

    lifecycleScope.launch {
      // The current value is emitted as soon as collection starts, so only listeners registered by
      // then receive the initial info; later listeners see only later changes.
      roomInfoState.collect { info ->
        listeners.notifyListeners { it.onWaitingRoomInfoUpdated(info) }
      }
    }

    lifecycleScope.launch {
      // Each change of the local member's own waiting-room state is handled by
      // MyWaitingRoomStatusCollector, which is given this controller.
      localMember.myWaitingRoomState.collect(MyWaitingRoomStatusCollector(this@WaitingRoomControllerImpl))
    }
  }


  override fun isSupported(): Boolean {
    return isSupported
  }

  /**
   * Only the enable flag is replaced; the member count and background image are kept.
   */
  internal fun updateWaitingRoomState(state: WaitingRoomProperty) {
    roomInfoState.update { it.copy(isEnabledOnEntry = state.enable) }
  }

  internal fun updateRoomMemberCount(seq: Long, memberCount: Int) {
    // Only newer sequences win: with curEventSequence 5, seq 4 or 5 is ignored and seq 6 is
    // applied. The field is read and written without synchronization.
    if (seq > curEventSequence || curEventSequence == 0L) {
      curEventSequence = seq
      roomInfoState.update { it.copy(memberCount = memberCount) }
    }
  }

  /**
   * For join, leave and admit events, a member counts as local only if both userUuid and deviceId
   * match, so the same user on another device is reported to listeners like any other member.
   */
  internal suspend fun handleWaitingRoomEvents(event: RoomEvent) {
    when (event) {
      is MemberJoinWaitingRoomEvent -> {
        // Example: "TIMEOUT" becomes 4, while null or an unknown reason becomes -1.
        val joinReason = mapReasonStringToIntValue(event.detail.reason)
        if (event.detail.member.userUuid != localMember.userUuid || event.detail.member.deviceId != DeviceId.value) {
          post {
            listeners.notifyListeners(MemberJoinNotifier(event, joinReason))
          }
        } else {
          localMember.updateMyWaitingRoomState(1, joinReason)
        }
        // Runs in both branches, using the server's operation number as the sequence for the count
        // check.
        updateRoomMemberCount(event.detail.opNum, event.detail.total)
      }

      is WaitingRoomAllMembersKickedEvent -> {
        // If the local member is waiting, the kick becomes its own state change with reason 6, the
        // value REASON_ALL_KICK maps to, and listeners get no onAllMembersKicked call.
        if (localMember.isInWaitingRoom()) {
          localMember.updateMyWaitingRoomState(3, 6)
        } else {
          post {
            listeners.notifyListeners { it.onAllMembersKicked() }
          }
        }
        // The count drops to 0, still subject to the sequence check.
        updateRoomMemberCount(event.detail.opNum, 0)
      }

      is MemberLeaveWaitingRoomEvent -> {
        val member = event.detail.member
        val reason = mapReasonStringToIntValue(event.detail.reason)
        if (member.userUuid != localMember.userUuid || event.detail.member.deviceId != DeviceId.value) {
          post {
            listeners.notifyListeners {
              // The reason is mapped again here, giving the same value as reason above.
              it.onMemberLeave(member.userUuid, mapReasonStringToIntValue(event.detail.reason))
            }
          }
        } else {
          localMember.updateMyWaitingRoomState(3, reason)
        }
        updateRoomMemberCount(event.detail.opNum, event.detail.total)
      }

      is WaitingRoomMemberAdmittedEvent -> {
        if (event.detail.member.userUuid != localMember.userUuid || event.detail.member.deviceId != DeviceId.value) {
          post {
            listeners.notifyListeners { it.onMemberAdmitted(event.detail.member.userUuid) }
          }
        } else {
          // Admission carries no reason string, so -1 is passed.
          localMember.updateMyWaitingRoomState(2, -1)
        }
      }

      is WaitingRoomMemberNameChangedEvent -> {
        val changedMember = event.detail.member
        // Matched by userUuid alone, without the device check used above; listeners are notified
        // whether or not the local name changed.
        if (localMember.userUuid == changedMember.userUuid) {
          localMember.name = changedMember.userName
        }
        val operator = if (event.detail.operatorMember != null) {
          // The operator is resolved against roomData's members; null is passed on when the event
          // names no operator.
          roomData.getMember(event.detail.operatorMember.userUuid)
        } else {
          null
        }
        post {
          listeners.notifyListeners {
            it.onMemberNameChanged(changedMember.userUuid, changedMember.userName, operator)
          }
        }
      }

      is WaitingRoomHostInfoChangedEvent -> {
        val managers = event.detail.managers
        post {
          listeners.notifyListeners { listener ->
            listener.onManagersUpdated(WaitingRoomManagerListMapper(managers))
          }
        }
      }
    }
  }


  /**
   * Returns the cached snapshot; no server call is made.
   */
  override fun getWaitingRoomInfo(): NEWaitingRoomInfo {
    return roomInfoState.value
  }

  /**
   * Same pattern as the host operations below: log, put the arguments on the ApiEvent, then launch
   * the repository call with an ApiEventCallback built from the reporter, the event and the
   * caller's callback.
   */
  override fun admitMember(userUuid: String, autoAdmit: Boolean, callback: NECallback<in Unit>) {
    RoomLog.api(TAG, "admitMember: userUuid=$userUuid, autoAdmit=$autoAdmit")
    val apiEvent = ApiEvent("admitMember")
    apiEvent.addParam("userUuid", userUuid)
    apiEvent.addParam("autoAdmit", autoAdmit)
    launch(
      ApiEventCallback(roomApiReporter, apiEvent, callback)
    ) {
      repository.admitMember(roomUuid, userUuid, autoAdmit)
    }
  }

  override fun admitAllMembers(callback: NECallback<in Unit>) {
    RoomLog.api(TAG, "admitAllMembers")
    val apiEvent = ApiEvent("admitAllMembers")
    launch(
      ApiEventCallback(roomApiReporter, apiEvent, callback)
    ) {
      repository.admitAllMembers(roomUuid)
    }
  }

  override fun expelMember(userUuid: String, disallowRejoin: Boolean, callback: NECallback<in Unit>) {
    RoomLog.api(TAG, "expelMember: userUuid=$userUuid, disallowRejoin=$disallowRejoin")
    val apiEvent = ApiEvent("expelMember")
    apiEvent.addParam("userUuid", userUuid)
    apiEvent.addParam("disallowRejoin", disallowRejoin)
    launch(
      ApiEventCallback(roomApiReporter, apiEvent, callback)
    ) {
      repository.expelMember(roomUuid, userUuid, disallowRejoin)
    }
  }

  override fun expelAllMembers(disallowRejoin: Boolean, callback: NECallback<in Unit>) {
    RoomLog.api(TAG, "expelAllMembers: disallowRejoin=$disallowRejoin")
    val apiEvent = ApiEvent("expelAllMembers")
    apiEvent.addParam("disallowRejoin", disallowRejoin)
    launch(
      ApiEventCallback(roomApiReporter, apiEvent, callback)
    ) {
      repository.expelAllMembers(roomUuid, disallowRejoin)
    }
  }

  override fun putInWaitingRoom(userUuid: String, callback: NECallback<in Unit>) {
    RoomLog.api(TAG, "putInWaitingRoom: userUuid=$userUuid")
    val apiEvent = ApiEvent("putInWaitingRoom")
    apiEvent.addParam("userUuid", userUuid)
    launch(
      ApiEventCallback(roomApiReporter, apiEvent, callback)
    ) {
      repository.putInWaitingRoom(roomUuid, userUuid)
    }
  }

  /**
   * roomInfoState is not changed here; isEnabledOnEntry changes only when updateWaitingRoomState
   * is called.
   */
  override fun enableWaitingRoomOnEntry(callback: NECallback<in Unit>) {
    RoomLog.api(TAG, "enableWaitingRoomOnEntry")
    val apiEvent = ApiEvent("enableWaitingRoomOnEntry")
    launch(
      ApiEventCallback(roomApiReporter, apiEvent, callback)
    ) {
      repository.enableWaitingRoomOnEntry(roomUuid)
    }
  }

  override fun disableWaitingRoomOnEntry(admitAll: Boolean, callback: NECallback<in Unit>) {
    RoomLog.api(TAG, "disableWaitingRoomOnEntry: admitAll=$admitAll")
    val apiEvent = ApiEvent("disableWaitingRoomOnEntry")
    apiEvent.addParam("admitAll", admitAll)
    launch(
      ApiEventCallback(roomApiReporter, apiEvent, callback)
    ) {
      repository.disableWaitingRoomOnEntry(roomUuid, admitAll)
    }
  }

  /**
   * Reads the cached flag from roomInfoState.
   */
  override fun isWaitingRoomEnabledOnEntry(): Boolean {
    return roomInfoState.value.isEnabledOnEntry
  }

  override fun getMemberList(
    joinTime: Long,
    size: Int,
    asc: Boolean,
    callback: NECallback<in List<NEWaitingRoomMember>>
  ) {
    // joinTime, size and asc are passed to the repository unchanged.
    RoomLog.api(TAG, "getMemberList: timestamp=$joinTime, size=$size, asc=$asc")
    val apiEvent = ApiEvent("getMemberList")
    apiEvent.addParam("joinTime", joinTime)
    apiEvent.addParam("size", size)
    apiEvent.addParam("asc", asc)
    launch(
      ApiEventCallback(roomApiReporter, apiEvent, callback)
    ) {
      val result = repository.getMemberList(roomUuid, joinTime, size, asc)
      // The raw data goes to MemberListResponseHandler through onSuccessWithData, then is mapped
      // to the public member list returned to the callback.
      result
        .onSuccessWithData(MemberListResponseHandler(this@WaitingRoomControllerImpl))
        .map { data -> WaitingRoomMemberListMapper(data) }
    }
  }

  override fun getWaitingRoomManagerList(callback: NECallback<in List<NEWaitingRoomManager>>) {
    RoomLog.api(TAG, "getWaitingManagerList")
    val apiEvent = ApiEvent("getWaitingManagerList")
    launch(
      ApiEventCallback(roomApiReporter, apiEvent, callback)
    ) {
      repository.getWaitingRoomManagerList(roomUuid).map { list -> WaitingRoomManagerListMapper(list) }
    }
  }

  /**
   * Does nothing when waiting rooms are unsupported or a sync is already running.
   */
  internal fun getMyWaitingRoomState() {
    if (isSupported.not() || gettingMyWaitingRoomState) {
      return
    }
    gettingMyWaitingRoomState = true
    RoomLog.i(TAG, "Sync my waiting room state")
    launch {
      val maxRetryTimes = 3
      // The loop has no early exit, so all three requests are made. After a failure the wait grows
      // with the attempt index: 0 ms after the first, 1000 ms after the second, 2000 ms after the
      // third.
      repeat(maxRetryTimes) {
        val result = repository.getMyState(roomUuid)
          .onSuccessWithData(MyWaitingRoomStateHandler(this@WaitingRoomControllerImpl))
        // failures other than codes 602003 and 1004 wait before the next attempt
        if (!result.isSuccess && result.code != NEErrorCode.WAITING_ROOM_MEMBER_NOT_EXISTS && result.code != NEErrorCode.ROOM_NOT_EXISTS) {
          delay(it * 1000L)
        }
      }
      gettingMyWaitingRoomState = false
    }
  }

  override fun changeMemberName(userUuid: String, name: String, callback: NECallback<in Unit>) {
    RoomLog.api(TAG, "changeMemberName: uuid=$userUuid, name=$name")
    val apiEvent = ApiEvent("changeMemberName")
    apiEvent.addParam("userUuid", userUuid)
    apiEvent.addParam("name", name)
    launch(
      ApiEventCallback(roomApiReporter, apiEvent, callback)
    ) {
      repository.changeMemberName(roomUuid, userUuid, name)
    }
  }

  override fun addListener(listener: NEWaitingRoomListener) {
    listeners.addListener(listener)
  }

  override fun removeListener(listener: NEWaitingRoomListener) {
    listeners.removeListener(listener)
  }

  /**
   * Turns the server's reason string into the integer reason passed to listeners and to the local
   * member's state; null and unknown strings give -1.
   */
  internal fun mapReasonStringToIntValue(reason: String?): Int {
    return when (reason) {
      "NORMAL" -> 0
      "TIMEOUT" -> 4
      "PERMIT" -> 5
      "ADMIN_KICK" -> 3
      "SYS_KICK" -> 2
      "MOVE_TO_WAITING_ROOM" -> 1
      "REASON_ALL_KICK" -> 6
      else -> -1
    }
  }

  /**
   * Only the listener registry is emptied, so notifications posted later reach no one while the
   * collectors keep running.
   */
  override fun destroy() {
    listeners.clear()
  }

  companion object {
    private const val TAG = "WaitingRoomController"
  }
}
