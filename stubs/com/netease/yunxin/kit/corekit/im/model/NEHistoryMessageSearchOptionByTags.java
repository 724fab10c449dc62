/* Stand-in for the IM kit over the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.yunxin.kit.corekit.im.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.List;

/**
 * A chatroom history query for the messages of some tags over a time range. A chatroom message
 * carries the tags its sender had in the chatroom when sending it.
 */
public class NEHistoryMessageSearchOptionByTags {
    private final List<String> tags;
    private final MsgTypeEnum[] messageTypes;
    private final long fromTime;
    private final long toTime;
    private final int limit;
    private final boolean reverse;

    /**
     * @param tags messages with any of these tags
     * @param messageTypes the types to return; null or empty means all
     * @param fromTime start of the range (ms)
     * @param toTime end of the range (ms); 0 means now
     * @param limit the most messages to return
     * @param reverse false: newest first; true: oldest first
     */
    public NEHistoryMessageSearchOptionByTags(List<String> tags, MsgTypeEnum[] messageTypes, long fromTime,
                                              long toTime, int limit, boolean reverse) {
        this.tags = tags;
        this.messageTypes = messageTypes;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.limit = limit;
        this.reverse = reverse;
    }

    public List<String> getTags() {
        return tags;
    }

    public MsgTypeEnum[] getMessageTypes() {
        return messageTypes;
    }

    public long getFromTime() {
        return fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isReverse() {
        return reverse;
    }
}
