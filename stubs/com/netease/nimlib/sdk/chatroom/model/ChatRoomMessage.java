/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/** A message of a chatroom (the session id is the chatroom id). */
public class ChatRoomMessage extends IMMessage {
    private String senderNick;
    private String senderAvatar;
    private String notifyTargetTags;
    private List<String> toAccounts;

    protected ChatRoomMessage() {
    }

    /** A new message of the logged-in account to the chatroom. */
    public ChatRoomMessage(String roomId, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        super(roomId, SessionTypeEnum.ChatRoom, msgType, content, attachment);
    }

    /** The sender's chatroom nickname and avatar, once known (sent or received). */
    public ChatRoomMessageExtension getChatRoomMessageExtension() {
        return senderNick == null && senderAvatar == null ? null : new ChatRoomMessageExtension(senderNick, senderAvatar);
    }

    /** Set from the relay's answer when sent. */
    public void setChatRoomMessageExtension(ChatRoomMessageExtension extension) {
        this.senderNick = extension == null ? null : extension.getSenderNick();
        this.senderAvatar = extension == null ? null : extension.getSenderAvatar();
    }

    /** Tag expression of the members the message went to; null when it went to all. */
    public String getNotifyTargetTags() {
        return notifyTargetTags;
    }

    /** Only these accounts (and not the other members) receive the message. */
    public void setToAccounts(List<String> toAccounts) {
        this.toAccounts = toAccounts;
    }

    public List<String> getToAccounts() {
        return toAccounts;
    }
}
