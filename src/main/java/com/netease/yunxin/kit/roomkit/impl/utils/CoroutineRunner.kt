/*
 * Base for classes that run suspend work on a shared or supplied scope and return results through
 * NECallback. Work runs on the scope's dispatcher, which is IO for the default scope, while
 * postLaunch and post move work to the main thread. executeCatching turns thrown exceptions into
 * failed NEResult values, so callers get an error code rather than a crash, but cancellation still
 * propagates.
 */
package com.netease.yunxin.kit.roomkit.impl.utils

import android.os.Handler
import android.os.Looper
import com.netease.yunxin.kit.roomkit.R
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.impl.SDKContext
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.NEResultException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import retrofit2.HttpException

abstract class CoroutineRunner(private val scope: CoroutineScope = globalScope) {

  companion object {

    private const val TAG = "CoroutineRunner"

    /**
     * Default scope shared by all instances; SupervisorJob stops one failed child from cancelling
     * its siblings.
     */
    val globalScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }

    /**
     * Main-looper dispatcher, created on first use, that backs postLaunch and post.
     */
    private val postActionHandler: HandlerDispatcher by lazy {
      Handler(Looper.getMainLooper()).asCoroutineDispatcher()
    }
  }

  /** just run coroutine job */
  fun launch(action: suspend CoroutineScope.() -> Unit): Job {
    return scope.launch { action() }
  }

  /** run coroutine job and post action to UI Thread */
  fun postLaunch(delay: Long = 0, action: suspend CoroutineScope.() -> Unit) {
    scope.launch(context = postActionHandler) {
      // Delay is in milliseconds and suspends rather than blocking the main thread; zero runs
      // without waiting.
      kotlinx.coroutines.delay(delay)
      action()
    }
  }

  /** post action to UI Thread (maybe need suspend) */
  suspend fun post(delay: Long = 0, action: suspend () -> Unit) {
    // Suspends the caller, runs action on the main thread, then resumes in the caller's own
    // context.
    withContext(context = postActionHandler) {
      kotlinx.coroutines.delay(delay)
      action()
    }
  }

  /** run coroutine job and get result */
  fun <T> launch(
      callback: NECallback<T>?,
      action: suspend CoroutineScope.() -> NEResult<T>
  ): Job {
    return scope.launch {
      // The callback runs on the scope's dispatcher, not the main thread, and is skipped after
      // cancellation because executeCatching rethrows.
      executeCatching { action() }.let {
        callback?.onResult(it.code, it.msg, it.data)
      }
    }
  }

  open fun beforeLaunchAction() {}

  suspend fun <T> executeCatching(action: suspend () -> NEResult<T>): NEResult<T> =
      // 本身就是suspend函数不需要入栈，直接invoke来执行有结果的代码块即可
      try {
        action.invoke()
      } catch (e: Throwable) {
        RoomLog.e("CoroutineRunner", "execute exception", e)
        // NEResultException keeps its code and HttpException its status, so a 404 response gives
        // code 404. An unknown host gives -1 with a localized network error, and anything else
        // gives -1 with the exception message.
        when (e) {
          is NEResultException -> NEResult(e.code, "0", e.message, 0, null)
          is HttpException -> NEResult(e.code(), "0", e.message(), 0, null)
          is UnknownHostException ->
              NEResult(
                  -1,
                  "0",
                  SDKContext.current
                      .localizationContext
                      .getString(R.string.roomkit_net_error),
                  0,
                  null
              )
          is CancellationException -> {
            RoomLog.e("CoroutineRunner", "cancelled", e)
            // Rethrown so the coroutine ends as cancelled instead of producing a result.
            throw e
          }
          else -> {
            NEResult(-1, "0", e.message, 0, null)
          }
        }
      }
}
