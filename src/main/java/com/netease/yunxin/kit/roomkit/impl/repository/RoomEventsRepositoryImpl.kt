package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.im.IMRepository
import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomEventFactory
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.shareIn

internal class RoomEventsRepositoryImpl(private val imRepository: IMRepository) : RoomEventsRepository {

    companion object {
        private const val TAG = "RoomEventsRepository"
    }

    /**
     * Built lazily; shareIn with WhileSubscribed starts listening to the IM layer on the first
     * collector and stops after the last one, so all collectors share one listener. The buffer is
     * unlimited: a room event must not be dropped, or the room's sequence breaks.
     */
    private val sharedRoomEvents: Flow<RoomEvent> by lazy {
        callbackFlow {
            val chatroomMessageListener = ChatroomMessageListener(this)
            imRepository.addChatroomMessageListener(chatroomMessageListener)
            imRepository.observePassThroughData { data ->
                RoomEventFactory.parseEventFromPassThroughChannel(data)?.let {
                    RoomLog.i(TAG, "receive passthrough channel room event: ${it.javaClass.simpleName}")
                    trySend(it).onFailure { throwable ->
                        RoomLog.i(TAG, "send passthrough channel room event fail: ${throwable?.message}")
                    }
                }
            }
            awaitClose {
                RoomLog.i(TAG, "stop observe room events")
                imRepository.removeChatroomMessageListener(chatroomMessageListener)
                imRepository.observePassThroughData { }
            }
        }
            .buffer(Channel.UNLIMITED)
            .shareIn(CoroutineRunner.globalScope, started = SharingStarted.WhileSubscribed())
    }

    override val roomEvents: Flow<RoomEvent>
        get() = sharedRoomEvents
}
