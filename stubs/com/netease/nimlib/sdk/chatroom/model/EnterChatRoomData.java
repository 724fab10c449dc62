/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.chatroom.ChatRoomAuthProvider;

/** What the logged-in account enters a chatroom with. */
public class EnterChatRoomData {
    private final String roomId;
    private String nick;
    private String avatar;
    private String tags;
    private String notifyTargetTags;
    private int loginAuthType;
    private ChatRoomAuthProvider chatRoomAuthProvider;

    public EnterChatRoomData(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /** The member's tags: a JSON array of strings. */
    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Which members hear of this member's entering and leaving: an expression such as
     * {"tag": "a"} or {"tag": "b"}; null means all.
     */
    public String getNotifyTargetTags() {
        return notifyTargetTags;
    }

    public void setNotifyTargetTags(String notifyTargetTags) {
        this.notifyTargetTags = notifyTargetTags;
    }

    /** 0: the login's session is enough; otherwise the token of the auth provider is checked too. */
    public int getLoginAuthType() {
        return loginAuthType;
    }

    public void setLoginAuthType(int loginAuthType) {
        this.loginAuthType = loginAuthType;
    }

    public ChatRoomAuthProvider getChatRoomAuthProvider() {
        return chatRoomAuthProvider;
    }

    public void setChatRoomAuthProvider(ChatRoomAuthProvider chatRoomAuthProvider) {
        this.chatRoomAuthProvider = chatRoomAuthProvider;
    }

    /**
     * Independent mode (entering a chatroom without an IM login) needs its own link address;
     * this client always enters through its login, so it is never in that mode.
     */
    public boolean isIndependentMode() {
        return false;
    }
}
