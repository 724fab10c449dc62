/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.msg.constant;

/** Kinds of conversations. */
public enum SessionTypeEnum {
    None,
    /** One to one. */
    P2P,
    ChatRoom
}
