/* Stand-in for the IM kit over the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.yunxin.kit.corekit.model;

/** Why a request failed: the relay's code and message. */
public class ErrorMsg {
    private final int code;
    private final String message;

    public ErrorMsg(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorMsg{code=" + code + ", message=" + message + "}";
    }
}
