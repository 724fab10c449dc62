/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.AbortableFuture;

import java.io.File;

/** File storage on the relay. */
public interface NosService {
    /** Uploads the file; the result is the URL it can be downloaded from. */
    AbortableFuture<String> upload(File file, String mimeType);
}
