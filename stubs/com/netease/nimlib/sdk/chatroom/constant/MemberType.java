/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.chatroom.constant;

/** Kinds of chatroom members. */
public enum MemberType {
    UNKNOWN,
    /** Entered without an account. */
    ANONYMOUS,
    /** A temporary member: gone when it leaves. */
    GUEST,
    /** The account that first entered (and so made) the chatroom; a fixed member. */
    CREATOR
}
