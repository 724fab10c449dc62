/*
 * Holds a chatroom id and text, and builds a chatroom text message from them each time it is
 * invoked.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

internal class ChatroomTextMessageFactory(
    private val chatroomId: String,
    private val text: String
) : () -> ChatRoomMessage {
    override fun invoke(): ChatRoomMessage = ChatRoomMessageBuilder.createChatRoomTextMessage(
        chatroomId,
        text
    )
}
