/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.msg.model;

/** Direction of a chatroom history query from its anchor time. */
public enum QueryDirectionEnum {
    /** Messages before the anchor, newest first. */
    QUERY_OLD,
    /** Messages after the anchor, oldest first. */
    QUERY_NEW
}
