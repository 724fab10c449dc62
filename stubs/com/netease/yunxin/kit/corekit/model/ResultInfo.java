/* Stand-in for the IM kit over the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.yunxin.kit.corekit.model;

/** Outcome of a request: success with a value, or failure with an ErrorMsg. */
public class ResultInfo<T> {
    private final T value;
    private final boolean success;
    private final ErrorMsg msg;

    public ResultInfo(T value, boolean success, ErrorMsg msg) {
        this.value = value;
        this.success = success;
        this.msg = msg;
    }

    public T getValue() {
        return value;
    }

    public boolean getSuccess() {
        return success;
    }

    /** Null on success. */
    public ErrorMsg getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "ResultInfo{success=" + success + ", value=" + value + ", msg=" + msg + "}";
    }
}
