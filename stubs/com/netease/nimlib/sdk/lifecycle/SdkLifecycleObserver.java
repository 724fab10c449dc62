/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.lifecycle;

import com.netease.nimlib.sdk.Observer;

/** Start-up events of the client. */
public interface SdkLifecycleObserver {
    /** Told (with true) once the client has started in the main process; at once if it already has. */
    void observeMainProcessInitCompleteResult(Observer<Boolean> observer, boolean register);
}
