/* Stand-in for the IM client SDK (served by no registry here): see RelayClient. */
package com.netease.nimlib.relay;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

/** The result of a transfer running on a background thread; the callback gets it on the main thread. */
public final class RelayFuture<T> implements AbortableFuture<T> {
    private RequestCallback<T> callback;
    private boolean done;
    private T value;
    private Integer failure;
    private Throwable exception;
    private volatile boolean aborted;

    @Override
    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        if (done) {
            deliver();
        }
    }

    @Override
    public synchronized boolean abort() {
        if (done) {
            return false;
        }
        aborted = true;
        return true;
    }

    /** True once abort was called; the transfer checks it between blocks. */
    public boolean isAborted() {
        return aborted;
    }

    public synchronized void succeed(T result) {
        finish(result, null, null);
    }

    public synchronized void fail(int code) {
        finish(null, code, null);
    }

    public synchronized void exception(Throwable error) {
        finish(null, null, error);
    }

    private void finish(T result, Integer code, Throwable error) {
        if (done) {
            return;
        }
        done = true;
        value = result;
        failure = code;
        exception = error;
        if (callback != null) {
            deliver();
        }
    }

    private void deliver() {
        RequestCallback<T> target = callback;
        T result = value;
        Integer code = failure;
        Throwable error = exception;
        RelayClient.onMain(() -> {
            if (error != null) {
                target.onException(error);
            } else if (code != null) {
                target.onFailed(code);
            } else {
                target.onSuccess(result);
            }
        });
    }
}
