/*
 * Holds a chatroom id and an image file, and builds a chatroom image message from them whenever
 * invoked, passing the image file's name as the display name.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import java.io.File

internal class ChatroomImageMessageFactory(
    private val chatroomId: String,
    private val imageFile: File,
) : () -> ChatRoomMessage {

    override fun invoke(): ChatRoomMessage =
        ChatRoomMessageBuilder.createChatRoomImageMessage(
            chatroomId,
            imageFile,
            imageFile.name
        )
}
