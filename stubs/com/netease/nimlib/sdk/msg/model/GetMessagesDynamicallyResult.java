/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.msg.model;

import java.util.List;

/** The messages a history query found. */
public class GetMessagesDynamicallyResult {
    private final List<IMMessage> messages;

    public GetMessagesDynamicallyResult(List<IMMessage> messages) {
        this.messages = messages;
    }

    public List<IMMessage> getMessages() {
        return messages;
    }
}
