/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.msg.constant;

/** Message types; the value is the type's number in stored messages. */
public enum MsgTypeEnum {
    text(0),
    image(1),
    notification(5),
    file(6),
    custom(100);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
