/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.List;

/** What a chatroom notification message tells: who did what to whom. */
public class ChatRoomNotificationAttachment implements MsgAttachment {
    private NotificationType type;
    private String operator;
    private String operatorNick;
    private List<String> targets;
    private List<String> targetNicks;

    public NotificationType getType() {
        return type;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperatorNick() {
        return operatorNick;
    }

    public List<String> getTargets() {
        return targets;
    }

    /** Nicknames of the targets, in the same order. */
    public List<String> getTargetNicks() {
        return targetNicks;
    }
}
