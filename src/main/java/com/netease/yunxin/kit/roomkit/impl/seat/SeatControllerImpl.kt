/*
 * Bridges one room's seat feature between app code and the server: incoming room events become
 * callbacks on registered NESeatEventListener instances, and each public seat operation becomes a
 * coroutine call on SeatRepository. The controller's configuration, including whether seats are
 * supported at all, is read from roomData.seatState. Events flow from roomEventsFlow through
 * handleSeatEvents, which filters by room, then to the listener registry. Every outgoing call
 * builds an ApiEvent with its parameters and launches repository work through ApiEventCallback,
 * which receives the reporter, the event and the caller's optional callback. The only mutable
 * state is the listener registry and the timestamp that orders seat list updates.
 */
package com.netease.yunxin.kit.roomkit.impl.seat

import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.service.NESeatController
import com.netease.yunxin.kit.roomkit.api.service.NESeatEventListener
import com.netease.yunxin.kit.roomkit.api.service.NESeatInfo
import com.netease.yunxin.kit.roomkit.api.service.NESeatInvitationItem
import com.netease.yunxin.kit.roomkit.api.service.NESeatItem
import com.netease.yunxin.kit.roomkit.api.service.NESeatRequestItem
import com.netease.yunxin.kit.roomkit.impl.ApiEventCallback
import com.netease.yunxin.kit.roomkit.impl.IDestroyable
import com.netease.yunxin.kit.roomkit.impl.ensureSupportedOrThrow
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomEventDeserializer
import com.netease.yunxin.kit.roomkit.impl.model.SeatActionEvent
import com.netease.yunxin.kit.roomkit.impl.model.SeatItemChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.SeatManagerChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.map
import com.netease.yunxin.kit.roomkit.impl.repository.SeatRepository
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/**
 * Serves a single room identified by roomUuid. Every repository call and every incoming-event
 * filter uses this value. Event collection is bound to lifecycleScope rather than to destroy().
 */
internal class SeatControllerImpl(
  private val roomUuid: String,
  private val roomData: RoomData,
  lifecycleScope: CoroutineScope,
  private val repository: SeatRepository,
  roomEventsFlow: Flow<RoomEvent>,
  private val roomApiReporter: InRoomReporter,
) : CoroutineRunner(), NESeatController, IDestroyable {

  /**
   * Holds the timestamp of the newest SeatItemChangeEvent that was accepted. It starts at 0, so
   * the first event with a positive timestamp passes. After an event at 1000 is accepted, a later
   * event at 1000 or 999 is dropped and one at 1001 is delivered.
   */
  private var seatListChangeTimestamp: Long = 0

  /**
   * Receives every callback produced in this class. Null listeners are never added, and destroy()
   * empties the registry.
   */
  private val listeners: ListenerRegistry<NESeatEventListener> = ListenerRegistry()

  init {
    // The logged values are read from seatState at construction time. When seatState is null, they
    // appear as supported=false and zeros.
    RoomLog.api(
      TAG,
      "init: supported=${isSupported()}, " +
        "count=${getSeatCount()}, " +
        "requestApprovalMode=${getSeatRequestApprovalMode()}, " +
        "invitationConfirmMode=${getSeatInvitationConfirmMode()}"
    )
    // The support check runs only once, here. If seatState is missing or not initialised at
    // construction, events are never collected, even if the state changes later.
    if (isSupported()) {
      // The collector lives as long as lifecycleScope. destroy() does not stop it, it only removes
      // the listeners, so events arriving after destroy() reach an empty registry.
      lifecycleScope.launch {
        roomEventsFlow.onEach { handleSeatEvents(it) }.collect()
      }
    }
  }

  /**
   * May be null. Every getter below treats a null state as "not supported" or as 0.
   */
  private fun getRoomSeatProperty() = roomData.seatState

  /**
   * True only when init is exactly true. A null state or a null init both give false.
   */
  override fun isSupported() = getRoomSeatProperty()?.init == true

  private fun getSeatCount() = getRoomSeatProperty()?.seatCount ?: 0

  private fun getSeatRequestApprovalMode() = getRoomSeatProperty()?.applyMode ?: 0

  private fun getSeatInvitationConfirmMode() = getRoomSeatProperty()?.inviteMode ?: 0

  /**
   * Hook from CoroutineRunner that hands the support check to ensureSupportedOrThrow.
   */
  override fun beforeLaunchAction() {
    ensureSupportedOrThrow()
  }

  /**
   * Only clears listeners. The event collection started in init keeps running until lifecycleScope
   * ends.
   */
  override fun destroy() {
    RoomLog.api(TAG, "destroy")
    listeners.clear()
  }

  /**
   * Routes the three seat event kinds. Any other RoomEvent is ignored without logging. The method
   * is internal, so it can also be fed events directly, bypassing the flow.
   */
  internal fun handleSeatEvents(event: RoomEvent) {
    when (event) {
      is SeatActionEvent -> {
        // Action events are matched by the room uuid nested in seatUser. Events for other rooms
        // are dropped before anything is logged.
        if (event.data.seatUser.uuid == roomUuid) {
          handleSeatActionEvent(event)
        }
      }

      is SeatManagerChangeEvent -> {
        if (event.data.uuid == roomUuid) {
          // The event carries one user, so listeners always receive a single-element list.
          val managers = listOf(event.data.userUuid)
          val isAdd = event.isAdd
          listeners.notifyListeners {
            if (isAdd) it.onSeatManagerAdded(managers) else it.onSeatManagerRemoved(managers)
          }
        }
      }

      is SeatItemChangeEvent -> {
        // Skip events for other rooms and stale seat list updates
        if (event.data.uuid != roomUuid || event.timestamp <= seatListChangeTimestamp) {
          return
        }
        // Stored before listeners are notified. A repeat of the same update that arrives while
        // listeners run is therefore already treated as stale.
        seatListChangeTimestamp = event.timestamp
        // Copies each server seat entry into the public NESeatItem. A missing onSeatType becomes
        // -1; the other fields pass through unchanged.
        val list = event.data.seatList.map {
          NESeatItem(
            it.seatIndex,
            it.status,
            it.userUuid,
            it.userName,
            it.icon,
            it.onSeatType ?: -1,
            it.updated,
            it.ext
          )
        }
        listeners.notifyListeners { it.onSeatListChanged(list) }
      }
    }
  }

  /**
   * Pulls seat index, seat user, operator, auto-agree flag and ext from the event, logs them, then
   * dispatches on cmd. A null autoAgree counts as false. A cmd outside the listed types is logged
   * as UNKNOWN and produces no callback.
   */
  private fun handleSeatActionEvent(event: SeatActionEvent) {
    val seatIndex: Int = event.data.seatUser.seatIndex
    val userUuid: String = event.data.seatUser.userUuid
    val operatorUuid = event.data.operatorUser.userUuid
    val isAuto = event.data.autoAgree ?: false
    val ext = event.data.seatUser.ext
    RoomLog.api(
      TAG,
      "handle seat action event: ${eventCmd2EventName(event.cmd)}[" +
        "index=$seatIndex, " +
        "user=$userUuid, " +
        "operator=$operatorUuid," +
        " isAuto=$isAuto]"
    )
    when (event.cmd) {
      RoomEventDeserializer.TYPE_SEAT_SEND_INVITATION -> {
        listeners.notifyListeners {
          it.onSeatInvitationReceived(
            seatIndex,
            userUuid,
            operatorUuid
          )
        }
      }

      RoomEventDeserializer.TYPE_SEAT_CANCEL_INVITATION -> {
        listeners.notifyListeners {
          it.onSeatInvitationCancelled(
            seatIndex,
            userUuid,
            operatorUuid
          )
        }
      }

      RoomEventDeserializer.TYPE_SEAT_REJECT_INVITATION -> {
        // This callback receives only the seat index and the operator uuid. The seat user uuid is
        // not passed.
        listeners.notifyListeners { it.onSeatInvitationRejected(seatIndex, operatorUuid) }
      }

      RoomEventDeserializer.TYPE_SEAT_ACCEPT_INVITATION -> {
        listeners.notifyListeners {
          it.onSeatInvitationAccepted(
            seatIndex,
            operatorUuid,
            isAuto
          )
        }
      }

      RoomEventDeserializer.TYPE_SEAT_SUBMIT_REQUEST -> {
        // Each request event fires two overloads in turn, the legacy one first and then the one
        // carrying ext. A listener that implements both receives two calls for one event.
        listeners.notifyListeners { it.onSeatRequestSubmitted(seatIndex, userUuid) }
        listeners.notifyListeners { it.onSeatRequestSubmitted(seatIndex, userUuid, ext) }
      }

      RoomEventDeserializer.TYPE_SEAT_CANCEL_REQUEST -> {
        // Same double dispatch as the submit case: the legacy callback, then the ext variant with
        // the seat user's ext.
        listeners.notifyListeners { it.onSeatRequestCancelled(seatIndex, userUuid) }
        listeners.notifyListeners { it.onSeatRequestCancelled(seatIndex, userUuid, ext) }
      }

      RoomEventDeserializer.TYPE_SEAT_APPROVE_REQUEST -> {
        // Both overloads receive the same isAuto, which was derived from autoAgree with null
        // treated as false.
        listeners.notifyListeners {
          it.onSeatRequestApproved(
            seatIndex,
            userUuid,
            operatorUuid,
            isAuto
          )
        }
        listeners.notifyListeners {
          it.onSeatRequestApproved(
            seatIndex,
            userUuid,
            operatorUuid,
            isAuto,
            ext
          )
        }
      }

      RoomEventDeserializer.TYPE_SEAT_REJECT_REQUEST -> {
        // Legacy then ext variant, both with the same seat user and operator.
        listeners.notifyListeners { it.onSeatRequestRejected(seatIndex, userUuid, operatorUuid) }
        listeners.notifyListeners { it.onSeatRequestRejected(seatIndex, userUuid, operatorUuid, ext) }
      }

      RoomEventDeserializer.TYPE_SEAT_KICK -> {
        listeners.notifyListeners { it.onSeatKicked(seatIndex, userUuid, operatorUuid) }
      }

      RoomEventDeserializer.TYPE_SEAT_LEAVE -> {
        listeners.notifyListeners { it.onSeatLeave(seatIndex, userUuid) }
      }
    }
  }

  /**
   * Used only for the log line in handleSeatActionEvent. It has no effect on which callback is
   * chosen.
   */
  private fun eventCmd2EventName(cmd: Int): String {
    return when (cmd) {
      RoomEventDeserializer.TYPE_SEAT_SEND_INVITATION -> "SEAT_INVITATION_RECEIVED"
      RoomEventDeserializer.TYPE_SEAT_CANCEL_INVITATION -> "SEAT_INVITATION_CANCELLED"
      RoomEventDeserializer.TYPE_SEAT_REJECT_INVITATION -> "SEAT_INVITATION_REJECTED"
      RoomEventDeserializer.TYPE_SEAT_ACCEPT_INVITATION -> "SEAT_INVITATION_ACCEPTED"
      RoomEventDeserializer.TYPE_SEAT_SUBMIT_REQUEST -> "SEAT_REQUEST_SUBMITTED"
      RoomEventDeserializer.TYPE_SEAT_CANCEL_REQUEST -> "SEAT_REQUEST_CANCELLED"
      RoomEventDeserializer.TYPE_SEAT_APPROVE_REQUEST -> "SEAT_REQUEST_APPROVED"
      RoomEventDeserializer.TYPE_SEAT_REJECT_REQUEST -> "SEAT_REQUEST_REJECTED"
      RoomEventDeserializer.TYPE_SEAT_KICK -> "SEAT_KICKED"
      RoomEventDeserializer.TYPE_SEAT_LEAVE -> "SEAT_LEAVE"
      else -> "UNKNOWN"
    }
  }

  /**
   * Requests any seat: the seat index is null, exclusive is false and ext is null.
   */
  override fun submitSeatRequest(callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "submitSeatRequest")
    var event = ApiEvent("submitSeatRequest")
    // ApiEventCallback receives the reporter, the event and the caller's callback, which may be
    // null. The repository call runs inside the launched block.
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      repository.submitSeatRequest(roomUuid, null, false, null)
    }
  }

  override fun submitSeatRequest(ext: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "submitSeatRequest")
    var event = ApiEvent("submitSeatRequest")
    // ext is recorded as an event parameter before launch and is also forwarded to the repository
    // as its fourth argument.
    event.addParam("ext", ext)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      repository.submitSeatRequest(roomUuid, null, false, ext)
    }
  }

  override fun submitSeatRequest(seatIndex: Int, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "submitSeatRequest: seatIndex=$seatIndex")
    var event = ApiEvent("submitSeatRequest")
    event.addParam("seatIndex", seatIndex)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      // Passes only three arguments; ext is not supplied in this overload.
      repository.submitSeatRequest(roomUuid, seatIndex, false)
    }
  }

  override fun submitSeatRequest(seatIndex: Int, ext: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "submitSeatRequest: seatIndex=$seatIndex")
    var event = ApiEvent("submitSeatRequest")
    event.addParam("seatIndex", seatIndex)
    event.addParam("ext", ext)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      repository.submitSeatRequest(roomUuid, seatIndex, false, ext)
    }
  }

  override fun submitSeatRequest(
    seatIndex: Int,
    exclusive: Boolean,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api(TAG, "submitSeatRequest: seatIndex=$seatIndex, exclusive=$exclusive")
    var event = ApiEvent("submitSeatRequest")
    event.addParam("seatIndex", seatIndex)
    event.addParam("exclusive", exclusive)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      // Same as the index-only overload, but the caller chooses exclusive.
      repository.submitSeatRequest(roomUuid, seatIndex, exclusive)
    }
  }

  override fun submitSeatRequest(
    seatIndex: Int,
    exclusive: Boolean,
    ext: String,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api(TAG, "submitSeatRequest: seatIndex=$seatIndex, exclusive=$exclusive")
    var event = ApiEvent("submitSeatRequest")
    event.addParam("seatIndex", seatIndex)
    event.addParam("exclusive", exclusive)
    event.addParam("ext", ext)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      // Most complete form: index, exclusive flag and ext are all forwarded.
      repository.submitSeatRequest(roomUuid, seatIndex, exclusive, ext)
    }
  }

  override fun cancelSeatRequest(callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "cancelSeatRequest")
    var event = ApiEvent("cancelSeatRequest")
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      // Takes no user or index; only the room uuid is sent.
      repository.cancelSeatRequest(roomUuid)
    }
  }

  override fun leaveSeat(callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "leaveSeat")
    var event = ApiEvent("leaveSeat")
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      repository.leaveSeat(roomUuid)
    }
  }

  override fun approveSeatRequest(user: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "approveSeatRequest: user=$user")
    var event = ApiEvent("approveSeatRequest")
    event.addParam("user", user)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      repository.approveSeatRequest(roomUuid, user)
    }
  }

  override fun rejectSeatRequest(user: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "rejectSeatRequest: user=$user")
    var event = ApiEvent("rejectSeatRequest")
    event.addParam("user", user)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      repository.rejectSeatRequest(roomUuid, user)
    }
  }

  override fun kickSeat(user: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "kickSeat: user=$user")
    var event = ApiEvent("kickSeat")
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      // Passes a null seat index, so the target is identified by user alone. Unlike the other
      // user-based calls, the user is not added to the event parameters.
      repository.kickSeat(roomUuid, null, user)
    }
  }

  override fun sendSeatInvitation(user: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "sendSeatInvitation: user=$user")
    var event = ApiEvent("sendSeatInvitation")
    event.addParam("user", user)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      // Without a chosen index, both the seat index and the exclusive flag are sent as null.
      repository.sendSeatInvitation(roomUuid, null, user, null)
    }
  }

  override fun sendSeatInvitation(seatIndex: Int, user: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "sendSeatInvitation: seatIndex=$seatIndex, user=$user")
    var event = ApiEvent("sendSeatInvitation")
    event.addParam("seatIndex", seatIndex)
    event.addParam("user", user)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      repository.sendSeatInvitation(roomUuid, seatIndex, user, null)
    }
  }

  override fun sendSeatInvitation(
    seatIndex: Int,
    exclusive: Boolean,
    user: String,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api(
      TAG,
      "sendSeatInvitation: seatIndex=$seatIndex " +
        " exclusive=$exclusive" +
        " user=$user"
    )
    var event = ApiEvent("sendSeatInvitation")
    event.addParam("seatIndex", seatIndex)
    event.addParam("exclusive", exclusive)
    event.addParam("user", user)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      // The repository takes user before exclusive, the reverse of this method's parameter order.
      repository.sendSeatInvitation(roomUuid, seatIndex, user, exclusive)
    }
  }

  override fun cancelSeatInvitation(user: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "cancelSeatInvitation: user=$user")
    var event = ApiEvent("cancelSeatInvitation")
    event.addParam("user", user)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      repository.cancelSeatInvitation(roomUuid, user)
    }
  }

  override fun acceptSeatInvitation(callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "acceptSeatInvitation")
    var event = ApiEvent("acceptSeatInvitation")
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      repository.acceptSeatInvitation(roomUuid)
    }
  }

  override fun rejectSeatInvitation(callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "rejectSeatInvitation")
    var event = ApiEvent("rejectSeatInvitation")
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      repository.rejectSeatInvitation(roomUuid)
    }
  }

  override fun closeSeats(seatIndices: List<Int>, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "closeSeat: seatIndices=$seatIndices")
    var event = ApiEvent("closeSeats")
    event.addParam("seatIndices", seatIndices)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      // Forwards the list as given; an empty or duplicate-containing list is not filtered here.
      repository.closeSeat(roomUuid, seatIndices)
    }
  }

  override fun openSeats(seatIndices: List<Int>, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "openSeat: seatIndices=$seatIndices")
    var event = ApiEvent("openSeats")
    event.addParam("seatIndices", seatIndices)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      repository.openSeat(roomUuid, seatIndices)
    }
  }

  override fun changeSeatIndex(seatIndex: Int, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "changeSeatIndex: seatIndex=$seatIndex")
    var event = ApiEvent("changeSeatIndex")
    event.addParam("seatIndex", seatIndex)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      // Only the target index is sent; the seat user is implied by the room call.
      repository.changeSeatIndex(roomUuid, seatIndex)
    }
  }

  override fun addManager(user: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "addManager: user=$user")
    var event = ApiEvent("addManager")
    event.addParam("user", user)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      repository.addManager(roomUuid, user)
    }
  }

  override fun removeManager(user: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "removeManager: user=$user")
    var event = ApiEvent("removeManager")
    event.addParam("user", user)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      repository.removeManager(roomUuid, user)
    }
  }

  override fun getSeatInfo(callback: NECallback<NESeatInfo>?) {
    RoomLog.api(TAG, "getSeatInfo")
    var event = ApiEvent("getSeatInfo")
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      // The repository result is transformed with the model-level map extension. Its payload is
      // converted through toNESeatInfo before reaching the callback.
      repository.getSeatInfo(roomUuid).map { it.toNESeatInfo() }
    }
  }

  override fun getSeatRequestList(callback: NECallback<List<NESeatRequestItem>>?) {
    RoomLog.api(TAG, "getSeatRequestList")
    var event = ApiEvent("getSeatRequestList")
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      // Nested mapping: the outer map works on the repository result and the inner map converts
      // each entry to NESeatRequestItem.
      repository.getSeatRequestList(roomUuid).map { list -> list.map { it.toNESeatRequestItem() } }
    }
  }

  override fun getSeatInvitationList(callback: NECallback<List<NESeatInvitationItem>>?) {
    RoomLog.api(TAG, "getSeatInvitationList")
    var event = ApiEvent("getSeatInvitationList")
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      // Same two-level mapping as the request list, converting each entry with
      // toNESeatInvitationItem.
      repository.getSeatInvitationList(roomUuid).map { list -> list.map { it.toNESeatInvitationItem() } }
    }
  }

  override fun addSeatListener(listener: NESeatEventListener?) {
    // A null listener is ignored rather than registered.
    listener?.let { listeners.addListener(it) }
  }

  override fun removeSeatListener(listener: NESeatEventListener?) {
    // A null listener is ignored.
    listener?.let { listeners.removeListener(it) }
  }

  /**
   * Delivers the given list directly. It skips both the room uuid check and the timestamp ordering
   * applied to SeatItemChangeEvent.
   */
  fun handleSeatListItemChanged(seatItems: List<NESeatItem>) {
    listeners.notifyListeners { it.onSeatListChanged(seatItems) }
  }

  companion object {
    /**
     * Log tag for every RoomLog.api call in this controller.
     */
    private const val TAG = "SeatController"
  }
}
