/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** A conversation as it stands after its latest message: sent by the relay when it changes. */
public class RecentContact {
    private String contactId;
    private SessionTypeEnum sessionType;
    private long time;
    private String recentMessageId;
    private String fromAccount;
    private String fromNick;
    private int unreadCount;
    private String content;

    /** The other account. */
    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    /** Time of the latest message. */
    public long getTime() {
        return time;
    }

    /** uuid of the latest message. */
    public String getRecentMessageId() {
        return recentMessageId;
    }

    /** Sender of the latest message. */
    public String getFromAccount() {
        return fromAccount;
    }

    public String getFromNick() {
        return fromNick;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** The latest message's text, or for a custom message its data. */
    public String getContent() {
        return content;
    }
}
