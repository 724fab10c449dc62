/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.chatroom.model;

/** New chatroom info of the logged-in member. */
public class ChatRoomMemberUpdate {
    private String nick;
    private boolean needSave;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /** Whether the info is kept after the member leaves (for fixed members). */
    public boolean isNeedSave() {
        return needSave;
    }

    public void setNeedSave(boolean needSave) {
        this.needSave = needSave;
    }
}
