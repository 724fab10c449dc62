/* Stand-in for the IM kit over the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.yunxin.kit.corekit.im.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

/** A chatroom history query from an anchor time. */
public class NEHistoryMessageSearchOption {
    private final long startTime;
    private final int limit;
    private final QueryDirectionEnum direction;
    private final MsgTypeEnum[] messageTypeList;

    /**
     * @param startTime the anchor (ms); 0 means now
     * @param limit the most messages to return
     * @param direction before (QUERY_OLD) or after (QUERY_NEW) the anchor
     * @param messageTypeList the types to return; null or empty means all
     */
    public NEHistoryMessageSearchOption(long startTime, int limit, QueryDirectionEnum direction,
                                        MsgTypeEnum[] messageTypeList) {
        this.startTime = startTime;
        this.limit = limit;
        this.direction = direction;
        this.messageTypeList = messageTypeList;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getLimit() {
        return limit;
    }

    public QueryDirectionEnum getDirection() {
        return direction;
    }

    public MsgTypeEnum[] getMessageTypeList() {
        return messageTypeList;
    }
}
