/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.passthrough.model;

/** One piece of passthrough data. */
public class PassthroughNotifyData {
    private String fromAccid;
    private String toAccid;
    private String body;
    private long time;

    public String getFromAccid() {
        return fromAccid;
    }

    public String getToAccid() {
        return toAccid;
    }

    /** The data. */
    public String getBody() {
        return body;
    }

    public long getTime() {
        return time;
    }
}
