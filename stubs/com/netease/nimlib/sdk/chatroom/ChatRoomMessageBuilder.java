/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.File;

/** Makes chatroom messages of the logged-in account, ready to send. */
public final class ChatRoomMessageBuilder {
    private ChatRoomMessageBuilder() {
    }

    public static ChatRoomMessage createChatRoomTextMessage(String roomId, String text) {
        return new ChatRoomMessage(roomId, MsgTypeEnum.text, text, null);
    }

    /** The image is uploaded when the message is sent. */
    public static ChatRoomMessage createChatRoomImageMessage(String roomId, File file, String displayName) {
        return new ChatRoomMessage(roomId, MsgTypeEnum.image, null, new ImageAttachment(file, displayName));
    }

    /** The file is uploaded when the message is sent. */
    public static ChatRoomMessage createChatRoomFileMessage(String roomId, File file, String displayName) {
        return new ChatRoomMessage(roomId, MsgTypeEnum.file, null, new FileAttachment(file, displayName));
    }
}
