/* Stand-in for the IM kit over the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.yunxin.kit.corekit.im.provider;

import com.netease.nimlib.relay.RelayClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SessionMsgDeleteOption;

import java.util.List;

/** Observers of one-to-one messages and conversations. */
public final class MessageObserverProvider {
    private MessageObserverProvider() {
    }

    /** Messages other accounts sent to this one. */
    public static void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        RelayClient.RECEIVED_MESSAGES.register(observer, register);
    }

    /** Conversations whose latest message or unread count changed. */
    public static void registerConversationChange(Observer<List<RecentContact>> observer, boolean register) {
        RelayClient.RECENT_CONTACTS.register(observer, register);
    }

    /** Messages this account deleted for itself. */
    public static void registerDeleteMsgSelf(Observer<IMMessage> observer, boolean register) {
        RelayClient.DELETED_MESSAGES.register(observer, register);
    }

    /** Conversations whose messages this account cleared. */
    public static void registerDeleteSessionHistoryMessages(Observer<List<SessionMsgDeleteOption>> observer,
                                                            boolean register) {
        RelayClient.CLEARED_SESSIONS.register(observer, register);
    }
}
