/*
 * Robolectric tests of one-to-one session messages through the kit's message channel service,
 * logged in as host1. Messages are placed on the server's IM relay, read back with
 * getSessionMessagesHistory and removed with the delete calls. One test checks the history after a
 * delete, the other the listener event that a whole-session delete sends. A fresh TestHost is
 * built for each test and closed after it.
 */
package com.netease.yunxin.kit.roomkit.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.yunxin.kit.roomkit.api.NERoomKit;
import com.netease.yunxin.kit.roomkit.api.model.NEMessageSearchOrder;
import com.netease.yunxin.kit.roomkit.api.model.NERoomGetSessionMessagesHistoryParam;
import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum;
import com.netease.yunxin.kit.roomkit.api.service.NEMessageChannelListener;
import com.netease.yunxin.kit.roomkit.api.service.NEMessageChannelService;
import com.netease.yunxin.kit.roomkit.api.service.NERoomCustomMessage;
import com.netease.yunxin.kit.roomkit.api.service.NERoomRecentSession;
import com.netease.yunxin.kit.roomkit.api.service.NERoomSessionMessage;
import com.netease.yunxin.kit.roomkit.support.KitSteps;
import com.wh.live.support.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/** One-to-one session messages through the kit's message channel service. */
@RunWith(RobolectricTestRunner.class)
public class MessageChannelTest {
    private TestHost host;
    private KitSteps kit;
    private NEMessageChannelService channel;

    @Before
    public void setUp() {
        host = new TestHost();
        kit = new KitSteps(host);
        kit.login("host1");
        channel = NERoomKit.getInstance().getMessageChannelService();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Reads the session's P2P history, at most 20 messages, FORWARD, and asserts that the answer's
     * code is 0 before returning its data.
     */
    private List<NERoomSessionMessage> history(String sessionId) {
        KitSteps.Answer<List<NERoomSessionMessage>> answer = new KitSteps.Answer<>();
        channel.getSessionMessagesHistory(new NERoomGetSessionMessagesHistoryParam(sessionId,
                NERoomSessionTypeEnum.P2P, 0L, 0L, 20, NEMessageSearchOrder.FORWARD), answer);
        assertEquals(answer.message, 0, kit.await(answer).code);
        return answer.data;
    }

    @Test
    public void deletingAReceivedMessageAnswersSuccessAndTakesItFromTheHistory() {
        // aud1 sends host1 one custom P2P message on the server, so the session with aud1 must
        // hold exactly that one message.
        TestHost.server().im().p2pCustomMessage("aud1", "host1", "to delete");
        List<NERoomSessionMessage> before = history("aud1");
        assertEquals(1, before.size());

        KitSteps.Answer<Long> deleted = new KitSteps.Answer<>();
        // Deletes by the message id read back from history; the answer's Long data goes unchecked
        // and only its code counts.
        channel.deleteSessionMessage("aud1", NERoomSessionTypeEnum.P2P,
                Collections.singletonList(before.get(0).getMessageId()), deleted);
        assertEquals(deleted.message, 0, kit.await(deleted).code);
        // After the delete, the same history query must come back empty.
        assertTrue(history("aud1").isEmpty());
    }

    @Test
    public void deletingAllMessagesOfASessionReachesTheListener() {
        List<String> cleared = new ArrayList<>();
        // Only onSessionMessageAllDeleted records anything; the other callbacks are left empty.
        NEMessageChannelListener listener = new NEMessageChannelListener() {
            @Override
            public void onCustomMessageReceived(NERoomCustomMessage message) {
            }

            @Override
            public void onSessionMessageDeleted(NERoomSessionMessage message) {
            }

            @Override
            public void onSessionMessageReceived(NERoomSessionMessage message) {
            }

            @Override
            public void onSessionMessageRecentChanged(List<NERoomRecentSession> messages) {
            }

            @Override
            public void onSessionMessageAllDeleted(String sessionId, NERoomSessionTypeEnum sessionType) {
                cleared.add(sessionType + ":" + sessionId);
            }
        };
        // The listener is removed in finally, so it does not stay on the service that
        // NERoomKit.getInstance hands out after this test, even when an assertion fails.
        channel.addMessageChannelListener(listener);
        try {
            KitSteps.Answer<Unit> answer = new KitSteps.Answer<>();
            // aud2's session is cleared without any message having been sent to it; the test
            // checks only the answer and the event.
            channel.deleteAllSessionMessage("aud2", NERoomSessionTypeEnum.P2P, answer);
            assertEquals(answer.message, 0, kit.await(answer).code);
            // The event is awaited by pumping after the answer; the entry must read "P2P:aud2",
            // built from the enum's string form and the session id.
            host.pumpUntil(() -> !cleared.isEmpty(), 15_000);
            assertEquals("P2P:aud2", cleared.get(0));
        } finally {
            channel.removeMessageChannelListener(listener);
        }
    }
}
