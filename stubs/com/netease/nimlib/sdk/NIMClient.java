/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk;

import com.netease.nimlib.relay.RelayClient;

/** Entry to the client's services. */
public final class NIMClient {
    private NIMClient() {
    }

    /** The service of the given interface, e.g. NosService or NosServiceObserve. */
    public static <T> T getService(Class<T> service) {
        return RelayClient.service(service);
    }
}
