/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.relay.RelayClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;
import java.util.UUID;

/**
 * A message. The fields without "transient" are the ones the relay stores and sends on (JSON);
 * the attachment travels as its JSON text (attachStr).
 */
public class IMMessage {
    private String uuid;
    private String sessionId;
    private SessionTypeEnum sessionType;
    private MsgTypeEnum msgType;
    private String fromAccount;
    private String fromNick;
    private long time;
    private String content;
    private String attach;
    private Map<String, Object> remoteExt;
    private transient MsgAttachment attachment;
    private transient Map<String, Object> localExt;
    private transient AttachStatusEnum attachStatus = AttachStatusEnum.def;

    protected IMMessage() {
    }

    /** A new message from the logged-in account. */
    protected IMMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
                        MsgAttachment attachment) {
        this.uuid = UUID.randomUUID().toString().replace("-", "");
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
        this.fromAccount = RelayClient.account();
        this.time = System.currentTimeMillis();
    }

    public String getUuid() {
        return uuid;
    }

    /** The chatroom id, or for P2P the other account. */
    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getFromNick() {
        return fromNick;
    }

    /** Set from the relay's answer when sent. */
    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    /** Milliseconds; the relay's time once sent. */
    public long getTime() {
        return time;
    }

    /** Set from the relay's answer when sent. */
    public void setTime(long time) {
        this.time = time;
    }

    /** The text of a text message. */
    public String getContent() {
        return content;
    }

    /** The attachment as JSON text; for a custom message its data as sent. */
    public String getAttachStr() {
        if (attach != null) {
            return attach;
        }
        return attachment != null ? RelayClient.GSON.toJson(attachment) : null;
    }

    /** The attachment of a file, image or notification message, else null. */
    public MsgAttachment getAttachment() {
        if (attachment == null && attach != null) {
            attachment = RelayClient.parseAttachment(msgType, attach);
        }
        return attachment;
    }

    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    /** Extension sent with the message. */
    public Map<String, Object> getRemoteExtension() {
        return remoteExt;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExt = remoteExtension;
    }

    /** Extension kept on this device only. */
    public Map<String, Object> getLocalExtension() {
        return localExt;
    }

    public void setLocalExtension(Map<String, Object> localExtension) {
        this.localExt = localExtension;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{uuid=" + uuid + ", session=" + sessionType + ":" + sessionId
                + ", type=" + msgType + ", from=" + fromAccount + ", time=" + time + "}";
    }
}
