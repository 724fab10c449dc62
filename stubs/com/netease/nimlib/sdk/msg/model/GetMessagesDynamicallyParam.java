/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** A history query of one conversation over a time range. */
public class GetMessagesDynamicallyParam {
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private long fromTime;
    private long toTime;
    private int limit = 100;
    private GetMessageDirectionEnum direction = GetMessageDirectionEnum.FORWARD;

    public GetMessagesDynamicallyParam(String sessionId, SessionTypeEnum sessionType) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    /** Start of the range (ms, inclusive). */
    public long getFromTime() {
        return fromTime;
    }

    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    /** End of the range (ms, inclusive); 0 means now. */
    public long getToTime() {
        return toTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public GetMessageDirectionEnum getDirection() {
        return direction;
    }

    public void setDirection(GetMessageDirectionEnum direction) {
        this.direction = direction;
    }
}
