package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NECallback

/**
 * Helpers that answer an [NECallback] without data. Each helper exists both as a plain function,
 * e.g. CallbackExt.onResult(callback, -1, "msg"), and as an extension usable inside
 * with(CallbackExt) or after importing it, e.g. callback.onResult(-1, "msg").
 */
object CallbackExt {

  /**
   * Delivers the code and message with null data.
   */
  @JvmName("onResultOf")
  fun onResult(callback: NECallback<*>, code: Int, msg: String? = null) {
    callback.onResult(code, msg)
  }

  fun NECallback<*>.onResult(code: Int, msg: String? = null) {
    onResult(code, msg, null)
  }

  /**
   * Delivers code 0 with the given data.
   */
  @JvmName("successWithOf")
  fun <T> successWith(callback: NECallback<T>, data: T) {
    callback.successWith(data)
  }

  fun <T> NECallback<T>.successWith(data: T) {
    onResult(0, "Success", data)
  }
}
