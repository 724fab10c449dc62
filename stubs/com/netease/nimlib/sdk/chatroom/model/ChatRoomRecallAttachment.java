/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.chatroom.model;

/** Notification that a chatroom message was recalled. */
public class ChatRoomRecallAttachment extends ChatRoomNotificationAttachment {
    private String msgUuid;

    /** uuid of the recalled message. */
    public String getMsgUuid() {
        return msgUuid;
    }
}
