/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk;

/** Result of an asynchronous request; called on the main thread. */
public interface RequestCallback<T> {
    void onSuccess(T param);

    /** The relay answered with this code. */
    void onFailed(int code);

    /** The request could not be made or was aborted. */
    void onException(Throwable exception);
}
