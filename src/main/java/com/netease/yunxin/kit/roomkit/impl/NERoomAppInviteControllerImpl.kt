/*
 * Exposes app invite calls for a single room. Each call logs, builds an ApiEvent and wraps it with
 * the caller's callback in an ApiEventCallback. It then checks isSupported before launching the
 * matching InviteRepository request with the room's uuid. When the feature is off, the callback
 * gets code -1 "Feature unsupported" and no request is launched.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomAppInviteController
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.repository.InviteRepository
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class NERoomAppInviteControllerImpl(
    private val roomData: RoomData,
    private val repository: InviteRepository,
    private val isSupported: Boolean,
    private val roomApiReporter: InRoomReporter,
) : CoroutineRunner(), NERoomAppInviteController, IDestroyable {

  companion object {
    const val TAG = "NERoomAppInviteControllerImpl"
  }

  override fun isSupported(): Boolean = isSupported

  /**
   * This is a getter, so each access reads roomData.roomUuid at that moment rather than a value
   * captured at construction.
   */
  val roomUuid: String
    get() = roomData.roomUuid

  override fun callByUserUuids(userUuids: List<String>, callback: NECallback<Unit>) {
    RoomLog.i(TAG, "appCallByUserUuids. userUuids: $userUuids.")
    val event = ApiEvent("callByUserUuids")
    val cb = ApiEventCallback(roomApiReporter, event, callback)
    // The check comes after wrapping, so the unsupported result is also delivered through the
    // reporting callback.
    if (!isSupported) {
      CallbackExt.onResult(cb, -1, "Feature unsupported")
      return
    }
    // Only this method attaches params to its event; the other calls report the event name alone.
    event.params = mapOf("userUuids" to userUuids)
    // Runs the repository call through CoroutineRunner's launch, with cb as the target for its
    // result.
    launch(cb) { repository.appCallByUserUuids(roomUuid, userUuids) }
  }

  override fun callByUserUuid(userUuid: String, callback: NECallback<Unit>) {
    RoomLog.i(TAG, "appCallByUserUuid. userUuid: $userUuid.")
    val event = ApiEvent("callByUserUuid")
    val cb = ApiEventCallback(roomApiReporter, event, callback)
    if (!isSupported) {
      CallbackExt.onResult(cb, -1, "Feature unsupported")
      return
    }
    launch(cb) { repository.appCallByUserUuid(roomUuid, userUuid) }
  }

  override fun removeCall(userUuid: String, callback: NECallback<Unit>) {
    RoomLog.i(TAG, "appRemoveCall. userUuid: $userUuid.")
    val event = ApiEvent("removeCall")
    val cb = ApiEventCallback(roomApiReporter, event, callback)
    if (!isSupported) {
      CallbackExt.onResult(cb, -1, "Feature unsupported")
      return
    }
    launch(cb) { repository.appRemoveCall(roomUuid, userUuid) }
  }

  override fun cancelCall(userUuid: String, callback: NECallback<Unit>) {
    RoomLog.i(TAG, "appCancelCall. userUuid: $userUuid.")
    val event = ApiEvent("cancelCall")
    val cb = ApiEventCallback(roomApiReporter, event, callback)
    if (!isSupported) {
      CallbackExt.onResult(cb, -1, "Feature unsupported")
      return
    }
    launch(cb) { repository.appCancelCall(roomUuid, userUuid) }
  }

  /**
   * Only logs; nothing is released or cancelled here.
   */
  override fun destroy() {
    RoomLog.api(TAG, "destroy")
  }
}
