/*
 * Exposes SIP calling for one room: dialing a phone number, calling members by user id, and
 * removing, cancelling or hanging up a call. Each method logs its arguments, creates an API event
 * named after itself, and wraps the caller's callback with that event and the reporter. If the
 * support flag given at construction is false, the wrapper gets code -1 at once; otherwise the
 * repository request runs through the inherited launch.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomSIPController
import com.netease.yunxin.kit.roomkit.impl.CallbackExt.onResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.repository.InviteRepository
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class NERoomSIPControllerImpl(
  private val roomData: RoomData,
  private val repository: InviteRepository,
  private val isSupported: Boolean,
  private val roomApiReporter: InRoomReporter
) : CoroutineRunner(), NERoomSIPController, IDestroyable {
  companion object {
    const val TAG = "NERoomSIPControllerImpl"
  }

  /**
   * Returns the flag fixed at construction, which every call method also checks before making a
   * request.
   */
  override fun isSupported(): Boolean = isSupported

  /**
   * Read through to roomData on each access, so a request uses the room id current when its block
   * runs.
   */
  val roomUuid: String
    get() = roomData.roomUuid

  override fun callByNumber(
    phoneNumber: String,
    countryCode: String,
    name: String,
    callback: NECallback<NERoomSIPCallInfo>
  ) {
    RoomLog.i(TAG, "callByNumber. phoneNumber: $phoneNumber. countryCode: $countryCode name: $name.")
    ApiEvent("callByNumber").let {
      val observer = ApiEventCallback(roomApiReporter, it, callback)
      if (isSupported) {
        // Arguments are attached to the event only on the supported path.
        it.params = mapOf("phoneNumber" to phoneNumber, "countryCode" to countryCode, "name" to (name ?: ""))
        // launch receives observer as the callback for the repository call made inside the block.
        launch(observer) {
          repository.callByNumber(roomUuid, phoneNumber, countryCode, name)
        }
      } else {
        // The repository is never called here and the wrapped callback gets code -1 with a fixed
        // message.
        observer.onResult(-1, "Feature unsupported")
      }
    }
  }

  /**
   * Sends the whole list in one repository request and stores it as the event's params.
   */
  override fun callByUserUuids(userUuids: List<String>, callback: NECallback<Unit>) {
    RoomLog.i(TAG, "callByUserUuids. userUuids: $userUuids.")
    ApiEvent("callByUserUuids").let {
      val observer = ApiEventCallback(roomApiReporter, it, callback)
      if (isSupported) {
        it.params = mapOf("userUuids" to userUuids)
        launch(observer) {
          repository.callByUserUuids(roomUuid, userUuids)
        }
      } else {
        observer.onResult(-1, "Feature unsupported")
      }
    }
  }

  /**
   * Same shape as callByUserUuids for a single id, but no params are set on the event.
   */
  override fun callByUserUuid(userUuid: String, callback: NECallback<Unit>) {
    RoomLog.i(TAG, "callByUserUuid. userUuid: $userUuid.")
    ApiEvent("callByUserUuid").let {
      val observer = ApiEventCallback(roomApiReporter, it, callback)
      if (isSupported) {
        launch(observer) {
          repository.callByUserUuid(roomUuid, userUuid)
        }
      } else {
        observer.onResult(-1, "Feature unsupported")
      }
    }
  }

  /**
   * removeCall, cancelCall and hangUpCall differ only in event name and repository method.
   */
  override fun removeCall(userUuid: String, callback: NECallback<Unit>) {
    RoomLog.i(TAG, "removeCall. userUuid: $userUuid.")
    ApiEvent("removeCall").let {
      val observer = ApiEventCallback(roomApiReporter, it, callback)
      if (isSupported) {
        launch(observer) {
          repository.removeCall(roomUuid, userUuid)
        }
      } else {
        observer.onResult(-1, "Feature unsupported")
      }
    }
  }

  override fun cancelCall(userUuid: String, callback: NECallback<Unit>) {
    RoomLog.i(TAG, "cancelCall. userUuid: $userUuid.")
    ApiEvent("cancelCall").let {
      val observer = ApiEventCallback(roomApiReporter, it, callback)
      if (isSupported) {
        launch(observer) {
          repository.cancelCall(roomUuid, userUuid)
        }
      } else {
        observer.onResult(-1, "Feature unsupported")
      }
    }
  }

  override fun hangUpCall(userUuid: String, callback: NECallback<Unit>) {
    RoomLog.i(TAG, "hangUpCall. userUuid: $userUuid.")
    ApiEvent("hangUpCall").let {
      val observer = ApiEventCallback(roomApiReporter, it, callback)
      if (isSupported) {
        launch(observer) {
          repository.hangUpCall(roomUuid, userUuid)
        }
      } else {
        observer.onResult(-1, "Feature unsupported")
      }
    }
  }

  /**
   * Only logs; nothing is released here.
   */
  override fun destroy() {
    RoomLog.api(TAG, "destroy")
  }
}
