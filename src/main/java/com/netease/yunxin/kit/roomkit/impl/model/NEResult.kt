/*
 * Generic result envelope holding a status code, request id, message, timestamp, typed payload and
 * a cost string, plus derived success, cost and summary views.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import androidx.annotation.Keep
import com.netease.yunxin.kit.common.utils.toLongOrDefault

@Keep
data class NEResult<T>(
    val code: Int,
    val requestId: String = "0",
    val msg: String? = null,
    val ts: Long = 0,
    val data: T? = null,
    val cost: String? = null
) {
  /**
   * True only for code 0, and the JVM name lets Java callers use isSuccess().
   */
  @get:JvmName("isSuccess") val isSuccess: Boolean
    get() = (code == 0)

  /**
   * Strips a trailing "ms" before conversion, so "120ms" becomes "120"; a null cost falls back to
   * 0.
   */
  val costMillis: Long
    get() = cost?.removeSuffix("ms").toLongOrDefault(0L)

  /**
   * For code 403 and msg "denied" this gives "Failure(403, denied)", while success drops the code;
   * a null msg is written as "null".
   */
  fun toShortString(): String {
    return buildString {
      if (isSuccess) {
        append("Success(")
      } else {
        append("Failure(")
        append(code)
        append(", ")
      }
      append(msg)
      append(')')
    }
  }
}
