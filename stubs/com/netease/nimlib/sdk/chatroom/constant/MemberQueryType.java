/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.chatroom.constant;

/** Which chatroom members a member query lists. */
public enum MemberQueryType {
    /** Fixed members (creator ...), online or not, latest updated first. */
    NORMAL,
    /** Fixed members now online, latest updated first. */
    ONLINE_NORMAL,
    /** Guests (temporary members), latest entered first. */
    GUEST_DESC,
    /** Guests, earliest entered first. */
    GUEST_ASC
}
