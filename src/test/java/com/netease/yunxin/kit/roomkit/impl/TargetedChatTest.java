/*
 * Checks that direct and group text messages sent through the room's chat controller reach only
 * their named receivers, by reading what the IM relay recorded for each account. setUp joins a new
 * room as host1 and reads the chatroom id from the server snapshot. It then enters aud1, aud2 and
 * aud3 into that chatroom on the relay and joins the chatroom through the chat controller. Tests
 * send only after that join answered 0.
 */
package com.netease.yunxin.kit.roomkit.impl;

import static org.junit.Assert.assertEquals;

import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage;
import com.netease.yunxin.kit.roomkit.api.NERoomContext;
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType;
import com.netease.yunxin.kit.roomkit.support.KitSteps;
import com.wh.live.support.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import server.ImRelay;

/** Direct and group chatroom messages sent through the chat controller reach only their receivers. */
@RunWith(RobolectricTestRunner.class)
public class TargetedChatTest {
    private TestHost host;
    private KitSteps kit;
    private NERoomContext context;
    /**
     * The relay is reached through TestHost.server(); received(account) lists the messages each
     * account got.
     */
    private final ImRelay im = TestHost.server().im();

    @Before
    public void setUp() {
        host = new TestHost();
        kit = new KitSteps(host);
        kit.login("host1");
        String room = TestHost.newRoom();
        context = kit.join(room, "Host", "host");
        // The chatroom id sits at snapshot.room.properties.chatRoom.chatroomId in the server's
        // answer.
        String chatroomId = KitSteps.serverSnapshot(room, "host1").getAsJsonObject("snapshot")
                .getAsJsonObject("room").getAsJsonObject("properties").getAsJsonObject("chatRoom")
                .get("chatroomId").getAsString();
        for (String account : Arrays.asList("aud1", "aud2", "aud3")) {
            im.enterChatroom(chatroomId, account, account);
        }
        KitSteps.Answer<Object> joined = new KitSteps.Answer<>();
        context.getChatController().joinChatroom(joined);
        assertEquals(joined.message, 0, kit.await(joined).code);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The accounts that received a text message with this text (the relay delivers before it answers). */
    private List<ImRelay.Msg> receivedBy(String text, String... accounts) {
        // Flattens the matching messages of every given account into one list, so the size is a
        // total. For example, it is 2 when aud1 and aud2 each got "team" once.
        return Arrays.stream(accounts).flatMap(a -> im.received(a).stream().filter(m -> text.equals(m.content)))
                .collect(Collectors.toList());
    }

    @Test
    public void directMessageReachesOnlyItsReceiverWithTheSender() {
        KitSteps.Answer<NERoomChatMessage> sent = new KitSteps.Answer<>();
        context.getChatController().sendDirectTextMessage("aud1", "psst", NEChatroomType.COMMON, sent);
        assertEquals(sent.message, 0, kit.await(sent).code);
        assertEquals(1, receivedBy("psst", "aud1").size());
        // The sender's account arrives in the message's remote extension under fromAccount.
        assertEquals("host1", receivedBy("psst", "aud1").get(0).remoteExt.get("fromAccount"));
        assertEquals(0, receivedBy("psst", "aud2", "aud3").size());
    }

    @Test
    public void groupMessageReachesExactlyItsReceivers() {
        KitSteps.Answer<NERoomChatMessage> sent = new KitSteps.Answer<>();
        context.getChatController().sendGroupTextMessage(Arrays.asList("aud1", "aud2"), "team", NEChatroomType.COMMON,
                sent);
        assertEquals(sent.message, 0, kit.await(sent).code);
        assertEquals(2, receivedBy("team", "aud1", "aud2").size());
        assertEquals(0, receivedBy("team", "aud3").size());
    }
}
