/*
 * Bridges the IM repository's session-data callback into one shared Flow of session events. While
 * collected, a callback keeps only one-to-one custom messages, maps each into a
 * SessionCustomMessageEvent and pushes it into the flow. When collection stops, the callback is
 * replaced by passing null. Events are buffered, dropping the oldest on overflow, and shared among
 * collectors in the global scope.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.roomkit.impl.model.SessionCustomMessageEvent
import com.netease.yunxin.kit.roomkit.impl.model.SessionEvent
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.shareIn

internal class IMEventsRepositoryImpl(private val imRepository: IMRepository) : IMEventsRepository {

  companion object {
    private const val TAG = "IMEventsRepository"
  }

  /**
   * Lazy, so the pipeline is built once per instance on the first read of sessionEvents, and every
   * later read returns that same shared flow.
   */
  private val sharedSessionEvents: Flow<SessionEvent> by lazy {
    callbackFlow {
        imRepository.observeReceiveSessionData { list ->
          list
            .filterIsInstance<IMCustomSessionP2PMessage>()
            .onEach { }
            .map { message ->
              SessionCustomMessageEvent(
                message.sessionId,
                message.sessionType,
                message.messageId,
                message.attachment,
                message.time
              )
            }
            .forEach {
              RoomLog.i(TAG, "receive chatroom channel room event: ${it::class.java.simpleName}")
              // trySend never suspends inside the callback; a failed send is only logged and that
              // event is lost.
              trySend(it).onFailure { throwable ->
                RoomLog.i(TAG, "send chatroom channel room event fail: ${throwable?.message}")
              }
            }
        }
        awaitClose {
          RoomLog.i(TAG, "stop observe session data")
          // Runs when the upstream is cancelled and passes null in place of the callback
          // registered above.
          imRepository.observeReceiveSessionData(null)
        }
      }
      .buffer(onBufferOverflow = BufferOverflow.DROP_OLDEST)
      .shareIn(CoroutineRunner.globalScope, started = SharingStarted.WhileSubscribed())
  }

  override val sessionEvents: Flow<SessionEvent>
    get() = sharedSessionEvents
}
