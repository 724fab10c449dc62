/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.msg.constant;

/** Transfer state of a message's attachment. */
public enum AttachStatusEnum {
    /** Not transferred yet. */
    def,
    transferring,
    transferred,
    fail
}
