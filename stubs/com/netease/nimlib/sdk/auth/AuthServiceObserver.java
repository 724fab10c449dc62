/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

/** Login state events. */
public interface AuthServiceObserver {
    /** Every change of the online status, including kick-outs. */
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
