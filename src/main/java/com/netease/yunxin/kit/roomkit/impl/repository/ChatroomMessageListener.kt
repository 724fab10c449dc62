/*
 * Forwards room events carried in custom chatroom messages into a coroutine ProducerScope. Each
 * incoming batch is narrowed to custom messages, their attachment strings are parsed by
 * RoomEventFactory, and each parsed event is offered to the scope's channel.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomCustomMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomMessageListener
import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomEventFactory
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ProducerScope

private const val TAG = "RoomEventsRepository"

internal class ChatroomMessageListener(scope: ProducerScope<RoomEvent>) :
    IMChatroomMessageListener {

    private val callbackFlow = scope

    override fun onReceiveIMChatroomMessage(chatroomId: String, messages: List<IMChatroomMessage>) {
        messages
            .filterIsInstance<IMChatroomCustomMessage>()
            .mapNotNull { RoomEventFactory.parseEventFromChatroomChannel(it.attachStr) }
            .forEach {
                RoomLog.i(TAG, "receive chatroom channel room event: ${it.javaClass.simpleName}")
                // trySend does not suspend, so a full or closed channel returns a failed result
                // instead of blocking the caller; such events are only logged and then dropped.
                val result = callbackFlow.trySend(it)
                if (result.isFailure) {
                    RoomLog.i(TAG, "send chatroom channel room event fail: ${result.exceptionOrNull()?.message}")
                }
            }
    }

    override fun onIMMessageAttachmentProgress(
        messageUuid: String,
        transferred: Long,
        total: Long
    ) {
        // do nothing
    }
}
