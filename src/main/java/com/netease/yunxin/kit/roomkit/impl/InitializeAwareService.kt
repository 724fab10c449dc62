package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.impl.model.NEResultException

/**
 * A service whose calls need an initialized kit (SDKContext.current.isInitialized).
 */
interface InitializeAwareService {

  val isSDKInitialized: Boolean
    get() = SDKContext.current.isInitialized

  /**
   * Throws NEResultException(-1) while the kit is not initialized; inside CoroutineRunner.launch
   * this becomes a -1 result for the callback.
   */
  fun ensureInitialized() {
    if (!isSDKInitialized) {
      throw NEResultException(NOT_INITIALIZED, NOT_INITIALIZED_MESSAGE)
    }
  }

  /**
   * Called once the kit finished initializing; [isFirstInitialize] is true the first time only.
   */
  fun onInitializeComplete(isFirstInitialize: Boolean) {}

  /**
   * Runs action when the kit is initialized; otherwise answers callback with -1 and skips it.
   */
  fun performActionIfInitializedOrFail(callback: NECallback<*>?, action: () -> Unit) {
    if (isSDKInitialized) {
      action()
    } else {
      callback?.let { CallbackExt.onResult(it, NOT_INITIALIZED, NOT_INITIALIZED_MESSAGE) }
    }
  }

  companion object {
    const val NOT_INITIALIZED = -1
    const val NOT_INITIALIZED_MESSAGE = "RoomKit not initialized"
  }
}
