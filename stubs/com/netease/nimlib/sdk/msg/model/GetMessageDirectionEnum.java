/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.msg.model;

/** Order of a history query over a time range. */
public enum GetMessageDirectionEnum {
    /** From the end of the range toward older messages (newest first). */
    FORWARD,
    /** From the start of the range toward newer messages (oldest first). */
    BACKWARD
}
