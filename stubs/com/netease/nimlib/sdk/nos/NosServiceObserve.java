/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;

/** File storage events. */
public interface NosServiceObserve {
    /** Progress of uploads, keyed by the uploaded file's path. */
    void observeNosTransferProgress(Observer<NosTransferProgress> observer, boolean register);
}
