/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk;

/** A pending transfer that can be stopped. */
public interface AbortableFuture<T> extends InvocationFuture<T> {
    /** Stops the transfer; the callback then gets onException. False when it had already ended. */
    boolean abort();
}
