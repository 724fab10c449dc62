/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk;

/** A pending request; the callback gets its result (also when set after the result came). */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
