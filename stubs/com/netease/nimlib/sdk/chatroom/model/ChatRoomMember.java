/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.chatroom.constant.MemberType;

/** A member of a chatroom, as the relay lists it. */
public class ChatRoomMember {
    private String roomId;
    private String account;
    private String nick;
    private String avatar;
    private MemberType memberType;
    private long enterTime;
    private long updateTime;
    private boolean online;

    public String getRoomId() {
        return roomId;
    }

    public String getAccount() {
        return account;
    }

    /** The nickname in this chatroom. */
    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public MemberType getMemberType() {
        return memberType;
    }

    /** When it last entered (ms). */
    public long getEnterTime() {
        return enterTime;
    }

    /** When its member info last changed (ms). */
    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public String toString() {
        return "ChatRoomMember{" + roomId + "/" + account + ", nick=" + nick + ", " + memberType + ", online=" + online + "}";
    }
}
