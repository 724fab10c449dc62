/*
 * Sends and receives chatroom text through the library's IMRepository, taken from
 * RepositoryCenter, with an account on the IM relay as the other side. The test joins a room as
 * host1 to get a chatroom id from the server snapshot and enters aud1 into that chatroom on the
 * relay. It registers a listener on the repository and joins the chatroom through the repository
 * before sending. Outgoing text is checked in the relay's record for aud1, and incoming text in
 * what the listener collected.
 */
package com.netease.yunxin.kit.roomkit.impl.im;

import static org.junit.Assert.assertEquals;

import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage;
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType;
import com.netease.yunxin.kit.roomkit.impl.repository.RepositoryCenter;
import com.netease.yunxin.kit.roomkit.support.KitSteps;
import com.wh.live.support.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.ImRelay;

/** Chatroom messages through the library's IM repository, to and from another account in the chatroom. */
@RunWith(RobolectricTestRunner.class)
public class IMRepositoryTest {
    private TestHost host;
    private KitSteps kit;

    @Before
    public void setUp() {
        host = new TestHost();
        kit = new KitSteps(host);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void chatroomTextGoesBothWays() {
        kit.login("host1");
        String room = TestHost.newRoom();
        kit.join(room, "Host", "host");
        String chatroomId = KitSteps.serverSnapshot(room, "host1").getAsJsonObject("snapshot")
                .getAsJsonObject("room").getAsJsonObject("properties").getAsJsonObject("chatRoom")
                .get("chatroomId").getAsString();
        ImRelay im = TestHost.server().im();
        im.enterChatroom(chatroomId, "aud1", "Audience");
        IMRepository repository = RepositoryCenter.INSTANCE.ofRepo(IMRepository.class);
        List<IMChatroomMessage> heard = new ArrayList<>();
        repository.addChatroomMessageListener(new IMChatroomMessageListener() {
            @Override
            public void onReceiveIMChatroomMessage(String id, List<? extends IMChatroomMessage> messages) {
                // Only messages for this chatroom are kept; other chatroom ids are ignored.
                if (id.equals(chatroomId)) {
                    heard.addAll(messages);
                }
            }

            @Override
            public void onIMMessageAttachmentProgress(String messageUuid, long transferred, long total) {
            }
        });
        KitSteps.Answer<Object> joined = new KitSteps.Answer<>();
        // joinChatroom and sendChatroomTextMessage take a continuation as their last argument,
        // which kit.awaitSuspend supplies. The callback answer is awaited separately and must be
        // 0.
        kit.awaitSuspend(c -> repository.joinChatroom(chatroomId, "Host", null, null, null, joined, c));
        assertEquals(joined.message, 0, kit.await(joined).code);

        KitSteps.Answer<NERoomChatMessage> sent = new KitSteps.Answer<>();
        kit.awaitSuspend(c -> repository.sendChatroomTextMessage(chatroomId, null, "hello audience", null,
                NEChatroomType.COMMON, sent, c));
        assertEquals(sent.message, 0, kit.await(sent).code);
        host.pumpUntil(() -> im.received("aud1").stream().anyMatch(m -> "hello audience".equals(m.content)), 15_000);
        ImRelay.Msg got = im.received("aud1").stream().filter(m -> "hello audience".equals(m.content))
                .findFirst().get();
        // The relay's record carries the sender's account, the nick passed to joinChatroom, and
        // the chatroom id as the session.
        assertEquals("host1", got.fromAccount);
        assertEquals("Host", got.senderNick);
        assertEquals(chatroomId, got.sessionId);

        im.sendChatroomText(chatroomId, "aud1", "hello host");
        host.pumpUntil(() -> heard.stream().anyMatch(m -> isText(m, "hello host")), 15_000);
        IMChatroomMessage hello = heard.stream().filter(m -> isText(m, "hello host")).findFirst().get();
        // For incoming text, the nick is the one aud1 entered with, and the account comes from the
        // sender extension.
        assertEquals("Audience", hello.getFromNick());
        assertEquals("aud1", hello.getSenderExtension().get("fromAccount"));
    }

    /**
     * True only for text messages whose text matches exactly; other message types are skipped.
     */
    private static boolean isText(IMChatroomMessage message, String text) {
        return message instanceof IMChatroomTextMessage && text.equals(((IMChatroomTextMessage) message).getText());
    }
}
