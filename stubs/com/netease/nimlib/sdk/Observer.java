/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk;

/** Receives an event the client observes; called on the main thread. */
public interface Observer<T> {
    void onEvent(T event);
}
