/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.chatroom.model;

/** New tags of the logged-in member in a chatroom. */
public class ChatRoomTagsInfo {
    private String tags;
    private String notifyTargetTags;

    /** A JSON array of tag strings, e.g. ["a","b"]. */
    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /** The tag expression of the members told when this member enters or exits. */
    public String getNotifyTargetTags() {
        return notifyTargetTags;
    }

    public void setNotifyTargetTags(String notifyTargetTags) {
        this.notifyTargetTags = notifyTargetTags;
    }
}
