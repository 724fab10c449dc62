/*
 * Robolectric tests of a room's chatroom through the library's public API: entering and leaving,
 * chat bans on one member and on the whole room, message recall and history queries. Each test
 * gets a fresh TestHost, KitSteps and room name, and has the server's room service and IM relay at
 * hand to act as other accounts. The helpers read the server's own snapshot of the room to find
 * the chatroom id and the archive id. They also call room endpoints as host1 and check the events
 * the host page received.
 */
package com.netease.yunxin.kit.roomkit.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.yunxin.kit.roomkit.api.NERoomChatController;
import com.netease.yunxin.kit.roomkit.api.NERoomChatEventType;
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage;
import com.netease.yunxin.kit.roomkit.api.NERoomChatNotificationMessage;
import com.netease.yunxin.kit.roomkit.api.NERoomChatTextMessage;
import com.netease.yunxin.kit.roomkit.api.NERoomContext;
import com.netease.yunxin.kit.roomkit.api.NERoomKit;
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType;
import com.netease.yunxin.kit.roomkit.api.model.NEMessageSearchOrder;
import com.netease.yunxin.kit.roomkit.impl.model.NERoomHistoryMessageSearchOption;
import com.netease.yunxin.kit.roomkit.support.KitSteps;
import com.wh.live.LivePushComponent;
import com.wh.live.support.TestHost;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kotlin.Unit;
import server.ImRelay;
import server.RoomService;

/** The room's chatroom: who is in it, chat bans, recall and history, as the library's callers see them. */
@RunWith(RobolectricTestRunner.class)
public class ChatroomTest {
    /**
     * Prefix of the room endpoints that asHost calls; the room uuid and then the endpoint path are
     * appended to it.
     */
    private static final String ROOMS = "/scene/apps/live-app-key/v1/rooms/";

    private TestHost host;
    private KitSteps kit;
    private String room;
    private RoomService rooms;
    private ImRelay im;

    @Before
    public void setUp() {
        host = new TestHost();
        kit = new KitSteps(host);
        room = TestHost.newRoom();
        rooms = TestHost.server().rooms();
        im = TestHost.server().im();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Takes the room object from the server's snapshot fetched for host1, so ids come from the
     * server rather than from the client's state.
     */
    private JsonObject serverRoom() {
        return KitSteps.serverSnapshot(room, "host1").getAsJsonObject("snapshot").getAsJsonObject("room");
    }

    private String chatroomId() {
        // Reads the id under properties.chatRoom afresh on every call.
        return serverRoom().getAsJsonObject("properties").getAsJsonObject("chatRoom").get("chatroomId").getAsString();
    }

    /** host1 opens the room and enters its chatroom through the server; this client does so as aud1. */
    private NERoomChatController audienceInChatroom() {
        // host1 joins through the server first, so it is already a member when this client joins
        // as aud1.
        rooms.joinRoom(room, "host1", "Host", "host");
        kit.login("aud1");
        NERoomChatController chat = kit.join(room, "Aud", "audience").getChatController();
        KitSteps.Answer<Unit> joined = new KitSteps.Answer<>();
        // Joining the room does not by itself enter the chatroom; joinChatroom does, and it must
        // answer code 0.
        chat.joinChatroom(joined);
        assertEquals(kit.await(joined).message, 0, joined.code);
        // host1 enters the chatroom only on the server side, which lets tests read what host1
        // received through the IM relay.
        im.enterChatroom(chatroomId(), "host1", "Host");
        return chat;
    }

    /**
     * Sends a broadcast text and waits for its answer; callers check the code themselves, since
     * sends while banned are expected to answer non-zero.
     */
    private KitSteps.Answer<NERoomChatMessage> send(NERoomChatController chat, String text) {
        KitSteps.Answer<NERoomChatMessage> sent = new KitSteps.Answer<>();
        chat.sendBroadcastTextMessage(text, sent);
        return kit.await(sent);
    }

    /** Calls the room's endpoint as host1; fails unless it succeeds. */
    private void asHost(String method, String path, String body) {
        // The answer is the server's JSON text; its top-level code must be 0, and the whole text
        // serves as the failure message.
        String answer = rooms.callAs("host1", method, ROOMS + room + path, body);
        assertEquals(answer, 0, JsonParser.parseString(answer).getAsJsonObject().get("code").getAsInt());
    }

    /**
     * Hands one LivePushComponent call a fresh result from the host, then asserts that the
     * result's boolean code field is true, printing the whole result if it is not.
     */
    private void callPush(Consumer<TestHost.Result> method) {
        TestHost.Result result = host.result();
        method.accept(result);
        assertTrue(result.await().toJSONString(), result.await().getBooleanValue("code"));
    }

    /**
     * A substring match on the serialized params: true when the page received the named event and
     * its JSON contains the uuid as a "uuid" field.
     */
    private boolean fired(String event, String uuid) {
        return host.events.stream().anyMatch(e -> e.name.equals(event)
                && JSONObject.toJSONString(e.params).contains("\"uuid\":\"" + uuid + "\""));
    }

    @Test
    public void enteringAndLeavingTheChatroomReachTheRoomAndTheHostPage() {
        // The client joins through LivePushComponent here, so its events land in host.events the
        // way the page sees them.
        LivePushComponent push = new LivePushComponent(host.page, new AbsVContainer(), new AbsComponentData());
        push.getHostView();
        callPush(r -> push.login("host1", "token-host1", r));
        callPush(r -> push.joinRoom(room, "Host", "avatar", r));
        callPush(push::joinChatRoom);
        NERoomContext context = NERoomKit.getInstance().getRoomService().getRoomContext(room);
        // The local member's chatroom flag is awaited by pumping rather than assumed once the push
        // call has answered.
        host.pumpUntil(() -> context.getLocalMember().isInChatroom(), 15_000);

        rooms.joinRoom(room, "aud1", "Audience", "audience");
        // aud1 joins the room and enters its chatroom on the server; the page must then get
        // onMemberJoinChatroom naming aud1.
        im.enterChatroom(chatroomId(), "aud1", "Audience");
        host.pumpUntil(() -> fired("onMemberJoinChatroom", "aud1"), 15_000);
        assertTrue(context.getMember("aud1").isInChatroom());

        KitSteps.Answer<Unit> left = new KitSteps.Answer<>();
        // Leaving goes through the room context's chat controller, not the component, yet the page
        // must still get onMemberLeaveChatroom for host1.
        context.getChatController().leaveChatroom(left);
        assertEquals(kit.await(left).message, 0, left.code);
        host.pumpUntil(() -> fired("onMemberLeaveChatroom", "host1"), 15_000);
        assertFalse(context.getLocalMember().isInChatroom());
    }

    @Test
    public void chatBannedMemberCannotSendUntilUnbanned() {
        NERoomChatController chat = audienceInChatroom();

        // host1 bans and unbans through the server in this order: member ban, member unban, room
        // ban, room unban. Each send while banned must answer non-zero, and each send after an
        // unban must answer 0.
        asHost("POST", "/members/aud1/mute", "{\"chat\":true}");
        assertNotEquals(0, send(chat, "banned member").code);
        asHost("POST", "/members/aud1/unmute", "{\"chat\":true}");
        assertEquals(0, send(chat, "unbanned member").code);
        asHost("POST", "/mute", "{\"chat\":true}");
        assertNotEquals(0, send(chat, "banned room").code);
        asHost("POST", "/unmute", "{\"chat\":true}");
        assertEquals(0, send(chat, "unbanned room").code);

        // List.contains compares whole strings, so "unbanned member" does not count as "banned
        // member"; only the two texts sent while unbanned may have reached host1.
        List<String> got = im.received("host1").stream().map(m -> m.content).collect(Collectors.toList());
        assertTrue(got.toString(), got.contains("unbanned member") && got.contains("unbanned room"));
        assertFalse(got.toString(), got.contains("banned member") || got.contains("banned room"));
    }

    @Test
    public void recalledMessageReachesTheOthersAndLeavesTheHistory() {
        NERoomChatController chat = audienceInChatroom();
        // The sent message's uuid and time are what the recall needs.
        NERoomChatMessage sent = send(chat, "oops").data;

        KitSteps.Answer<Unit> recall = new KitSteps.Answer<>();
        chat.recallChatroomMessage(sent.getMessageUuid(), sent.getTime(), NEChatroomType.COMMON, recall);
        assertEquals(kit.await(recall).message, 0, recall.code);
        // host1 must receive a notification whose attachment names ChatRoomRecall and the recalled
        // uuid.
        assertTrue(im.received("host1").stream().anyMatch(m -> "notification".equals(m.msgType)
                && m.attach.contains("ChatRoomRecall") && m.attach.contains(sent.getMessageUuid())));
        // The recalled message must also be gone from the server's chatroom history.
        assertTrue(im.chatroomHistory(chatroomId()).stream().noneMatch(m -> sent.getMessageUuid().equals(m.uuid)));

        KitSteps.Answer<Unit> unknown = new KitSteps.Answer<>();
        // Recalling an unknown uuid with time 0 must fail with a non-zero code.
        chat.recallChatroomMessage("no-such-message", 0, NEChatroomType.COMMON, unknown);
        assertNotEquals(0, kit.await(unknown).code);
    }

    @Test
    public void chatroomHistoryNamesTheEnteredMemberAndTheRecalledMessage() {
        NERoomChatController chat = audienceInChatroom();
        NERoomChatMessage sent = send(chat, "oops").data;
        KitSteps.Answer<Unit> recall = new KitSteps.Answer<>();
        chat.recallChatroomMessage(sent.getMessageUuid(), sent.getTime(), NEChatroomType.COMMON, recall);
        assertEquals(kit.await(recall).message, 0, recall.code);

        KitSteps.Answer<List<? extends NERoomChatMessage>> answer = new KitSteps.Answer<>();
        // Asks the chat controller for history from time 0, at most 10 messages, FORWARD, in the
        // common chatroom.
        chat.fetchChatroomHistoryMessages(new NERoomHistoryMessageSearchOption(0, 10, NEMessageSearchOrder.FORWARD,
                NEChatroomType.COMMON), answer);
        assertEquals(kit.await(answer).message, 0, answer.code);
        // Keeps only the notification messages; the text messages in the answer are left out.
        List<NERoomChatNotificationMessage> notes = answer.data.stream().filter(m -> m instanceof NERoomChatNotificationMessage)
                .map(m -> (NERoomChatNotificationMessage) m).collect(Collectors.toList());
        // One ENTER notification must name exactly one member, host1, who entered on the server in
        // audienceInChatroom.
        assertTrue(notes.stream().anyMatch(n -> n.getEventType() == NERoomChatEventType.ENTER && n.getMembers() != null
                && n.getMembers().size() == 1 && "host1".equals(n.getMembers().get(0).getUuid())));
        // A RECALL notification must carry the recalled message's uuid.
        assertTrue(notes.stream().anyMatch(n -> n.getEventType() == NERoomChatEventType.RECALL
                && sent.getMessageUuid().equals(n.getRecalledMessageId())));
    }

    /**
     * Queries history through the room service with the archive id from the server snapshot, not
     * through a chat controller, so no join is needed.
     */
    private List<? extends NERoomChatMessage> history(long startTime, int limit, NEMessageSearchOrder order) {
        KitSteps.Answer<List<? extends NERoomChatMessage>> answer = new KitSteps.Answer<>();
        NERoomKit.getInstance().getRoomService().fetchChatroomHistoryMessages(serverRoom().get("roomArchiveId").getAsString(),
                new NERoomHistoryMessageSearchOption(startTime, limit, order, NEChatroomType.COMMON), answer);
        assertEquals(kit.await(answer).message, 0, answer.code);
        return answer.data;
    }

    /**
     * Casts every message to a text message, so it suits only answers expected to hold texts
     * alone.
     */
    private static List<String> texts(List<? extends NERoomChatMessage> messages) {
        return messages.stream().map(m -> ((NERoomChatTextMessage) m).getText()).collect(Collectors.toList());
    }

    @Test
    public void historyAnswersTheSentMessagesInTheAskedOrderAndLimit() {
        rooms.joinRoom(room, "host1", "Host", "host");
        kit.login("aud1");
        for (String text : new String[] {"one", "two", "three"}) {
            // host1 sends three texts on the server, in the order one, two, three.
            im.sendChatroomText(chatroomId(), "host1", text);
        }

        // Start time 0 with limit 2 and FORWARD must give the two newest, newest first: three,
        // two.
        List<? extends NERoomChatMessage> newest = history(0, 2, NEMessageSearchOrder.FORWARD);
        assertEquals(List.of("three", "two"), texts(newest));
        // From the time of "two", BACKWARD with limit 10 must give only "three", the one message
        // after it, without repeating "two".
        assertEquals(List.of("three"), texts(history(newest.get(1).getTime(), 10, NEMessageSearchOrder.BACKWARD)));
    }
}
