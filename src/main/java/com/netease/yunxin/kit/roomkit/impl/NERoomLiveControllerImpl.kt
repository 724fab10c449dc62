/*
 * Controls the room's live stream by turning API requests into `LiveRequest` calls on
 * `LiveRepository`. Each result is stored in `roomData.liveState` and converted back to
 * `NERoomLiveInfo`. Every public call logs and wraps its callback in an `ApiEventCallback`, so the
 * result is reported. It then either answers -1 at once when unsupported, or runs the repository
 * call with `launch(cb)`, whose result answers the callback.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomLiveController
import com.netease.yunxin.kit.roomkit.api.NERoomLiveInfo
import com.netease.yunxin.kit.roomkit.api.NERoomLiveRequest
import com.netease.yunxin.kit.roomkit.api.NERoomLiveState
import com.netease.yunxin.kit.roomkit.impl.live.RoomLiveInfo
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.map
import com.netease.yunxin.kit.roomkit.impl.model.onSuccessWithData
import com.netease.yunxin.kit.roomkit.impl.repository.LiveRepository
import com.netease.yunxin.kit.roomkit.impl.repository.LiveRequest
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

/**
 * The room's live stream: started, updated and stopped through the room service; its state is
 * the room's "live" property (roomData.liveState), which the room events keep current. A room
 * without the live feature fails every call with -1.
 */
internal class NERoomLiveControllerImpl(
  private val roomData: RoomData,
  private val repository: LiveRepository,
  private val isSupported: Boolean,
  private val roomApiReporter: InRoomReporter
) : CoroutineRunner(), NERoomLiveController, IDestroyable {

  /**
   * Read from `roomData` on every access, so it always follows the current room.
   */
  private val roomUuid: String
    get() = roomData.roomUuid

  /**
   * Null until a live state has been set by a call here or by room events.
   */
  override fun getLiveInfo(): NERoomLiveInfo? = roomData.liveState?.toLiveInfo()

  override fun startLive(request: NERoomLiveRequest, callback: NECallback<NERoomLiveInfo>?) {
    RoomLog.api(TAG, "startLive: $request")
    val event = ApiEvent("startLive").addParam("request", request)
    val cb = ApiEventCallback(roomApiReporter, event, callback)
    if (!isSupported) {
      CallbackExt.onResult(cb, -1, "Feature unsupported")
      return
    }
    // `onSuccessWithData` stores the server's state before `map` converts it, so `getLiveInfo`
    // already returns it when the callback fires. A failed result leaves `liveState` as it was.
    launch(cb) {
      repository.startLive(roomUuid, request.toLiveRequest())
        .onSuccessWithData { roomData.liveState = it }
        .map { it.toLiveInfo() }
    }
  }

  override fun updateLive(request: NERoomLiveRequest, callback: NECallback<NERoomLiveInfo>?) {
    RoomLog.api(TAG, "updateLive: $request")
    val event = ApiEvent("updateLive").addParam("request", request)
    val cb = ApiEventCallback(roomApiReporter, event, callback)
    if (!isSupported) {
      CallbackExt.onResult(cb, -1, "Feature unsupported")
      return
    }
    launch(cb) {
      repository.updateLive(roomUuid, request.toLiveRequest())
        .onSuccessWithData { roomData.liveState = it }
        .map { it.toLiveInfo() }
    }
  }

  override fun stopLive(callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "stopLive")
    val event = ApiEvent("stopLive")
    val cb = ApiEventCallback(roomApiReporter, event, callback)
    if (!isSupported) {
      CallbackExt.onResult(cb, -1, "Feature unsupported")
      return
    }
    launch(cb) {
      // Stopping returns no live data. On success the existing state is marked `ENDED` locally; if
      // `liveState` is null it stays null.
      repository.stopLive(roomUuid).also {
        if (it.isSuccess) {
          roomData.liveState = roomData.liveState?.copy(state = NERoomLiveState.ENDED.value)
        }
      }
    }
  }

  /**
   * Only logs; there are no resources of its own to release.
   */
  override fun destroy() {
    RoomLog.api(TAG, "destroy")
  }

  /**
   * The layout is sent as its ordinal, so the declaration order of the layout enum is what the
   * server receives.
   */
  private fun NERoomLiveRequest.toLiveRequest() = LiveRequest(
    title,
    liveLayout.ordinal,
    password,
    userUuidList,
    extensionConfig,
    ext
  )

  /**
   * The integer state is matched against `NERoomLiveState.value`, and an unknown number becomes
   * `IDLE`. The last field is always null here.
   */
  private fun RoomLiveInfo.toLiveInfo() = NERoomLiveInfo(
    title,
    NERoomLiveState.values().firstOrNull { it.value == state } ?: NERoomLiveState.IDLE,
    liveLayout,
    password,
    userUuidList,
    extensionConfig,
    null
  )

  companion object {
    private const val TAG = "RoomLiveController"
  }
}
