/*
 * Robolectric tests that drive VoiceAudienceModule through TestHost's page. They check each
 * callback result, the global events the page records, and the state seen by the room service, the
 * IM relay and the NERtcEx engine singleton. setUp has host1 join a fresh room on the server and
 * keeps its member and chatroom id. Tests that need the module in the room call joinAsAudience,
 * which logs in before joining, and joinRtc, which then joins the RTC channel, in that order.
 * tearDown logs out so the next test starts logged out.
 */
package com.wh.live.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.wh.live.support.TestHost;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import server.ImRelay;
import server.RoomService;

/**
 * The audience member's jobs, called on VoiceAudienceModule as the JS host calls them; the room's
 * host (host1) acts through the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAudienceModuleTest {
    /**
     * REST prefix for room-service calls; callAs appends the room and an action, as in ROOMS +
     * room + "/snapshot".
     */
    private static final String ROOMS = "/scene/apps/live-app-key/v1/rooms/";

    private TestHost host;
    private VoiceAudienceModule audience;
    private String room;
    /** The host's member in the server's answer to its join. */
    private JSONObject hostMember;
    private String chatroomId;

    @Before
    public void setUp() {
        host = new TestHost();
        audience = new VoiceAudienceModule(host.page, new AbsVContainer(), new AbsComponentData());
        room = TestHost.newRoom();
        // The server's answers use an int code with 0 for success, while the module's callbacks
        // use a boolean code.
        JSONObject joined = JSONObject.parseObject(rooms().joinRoom(room, "host1", "Host", "host"));
        assertEquals(joined.toJSONString(), 0, joined.getIntValue("code"));
        hostMember = joined.getJSONObject("data").getJSONObject("member");
        // The chatroom id sits at data.room.properties.chatRoom.chatroomId; the IM relay calls in
        // the chat tests need it.
        chatroomId = joined.getJSONObject("data").getJSONObject("room").getJSONObject("properties")
                .getJSONObject("chatRoom").getString("chatroomId");
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static RoomService rooms() {
        return TestHost.server().rooms();
    }

    private static ImRelay im() {
        return TestHost.server().im();
    }

    private static NERtcEx engine() {
        // The module and the tests share this singleton engine, so the assertions read its state
        // directly.
        return NERtcEx.getInstance();
    }

    private static boolean ok(JSONObject result) {
        // Module callbacks put a boolean success flag under "code"; getBooleanValue gives false
        // when it is missing.
        return result.getBooleanValue("code");
    }

    private static void assertOk(TestHost.Result result) {
        // await pumps the looper for up to 15 s; the JSON text becomes the failure message.
        assertTrue(result.await().toJSONString(), ok(result.await()));
    }

    /** Calls the room service as account and returns the answer's data. */
    private static JSONObject callAs(String account, String method, String path, String body) {
        // Fails unless the server answered code 0; it returns the whole answer, so callers select
        // "data" themselves.
        JSONObject answer = JSONObject.parseObject(rooms().callAs(account, method, ROOMS + path, body));
        assertEquals(answer.toJSONString(), 0, answer.getIntValue("code"));
        return answer;
    }

    /** The room's members as the server lists them. */
    private JSONArray serverMembers() {
        return callAs("host1", "GET", room + "/snapshot", null).getJSONObject("data")
                .getJSONObject("snapshot").getJSONArray("members");
    }

    private JSONObject serverMember(String account) {
        JSONArray members = serverMembers();
        // Linear scan by userUuid; returns null when the account is not a member, which
        // finishVoiceLeavesTheRoom waits for.
        for (int i = 0; i < members.size(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (account.equals(m.getString("userUuid"))) {
                return m;
            }
        }
        return null;
    }

    /** Logs in as aud1 and joins the room as audience. */
    private void joinAsAudience() {
        TestHost.Result login = host.result();
        // The token follows TestHost's "token-" + account rule; joinRoom needs this login to
        // succeed first.
        audience.login("aud1", "token-aud1", login);
        assertOk(login);
        TestHost.Result join = host.result();
        audience.joinRoom(room, "Aud", "avatar", join);
        assertOk(join);
    }

    private void joinRtc() {
        joinAsAudience();
        TestHost.Result rtc = host.result();
        audience.joinRtcChannel(rtc);
        assertOk(rtc);
    }

    private static String json(Object o) {
        return JSONObject.toJSONString(o);
    }

    @Test
    public void joinsAsAudienceAndMemberEventsReachJs() {
        joinAsAudience();

        JSONObject me = serverMember("aud1");
        assertEquals("audience", me.getString("role"));

        // aud2 joins through the server, not the module, so the event must travel from the server
        // to the page.
        rooms().joinRoom(room, "aud2", "Other", "audience");
        TestHost.Event joined = host.awaitEvent("onMemberJoinRoom");
        // Matches on the serialized params so the check does not depend on how the member object
        // nests.
        assertTrue(joined.toString(), json(joined.params).contains("\"uuid\":\"aud2\""));

        rooms().leaveRoom(room, "aud2");
        TestHost.Event left = host.awaitEvent("onMemberLeaveRoom");
        assertTrue(left.toString(), json(left.params).contains("\"uuid\":\"aud2\""));
    }

    @Test
    public void roomChatBanReachesThePageUnderItsOwnName() {
        joinAsAudience();

        // A chat mute posted by host1 must reach the page as onRoomChatBanStateChanged with banned
        // true.
        callAs("host1", "POST", room + "/mute", "{\"chat\":true}");
        assertEquals(true, host.awaitEvent("onRoomChatBanStateChanged").params.get("banned"));
    }

    @Test
    public void chatMessagesGoBothWays() {
        joinAsAudience();
        // host1 enters the chatroom at the relay first so it can receive the audience's message.
        im().enterChatroom(chatroomId, "host1", "Host");
        TestHost.Result chat = host.result();
        audience.joinChatRoom(chat);
        assertOk(chat);

        TestHost.Result sent = host.result();
        audience.sendMessage("hello host", sent);
        assertOk(sent);
        // The relay delivers asynchronously, so the test polls host1's received messages instead
        // of asserting once.
        host.pumpUntil(() -> im().received("host1").stream().anyMatch(m -> "hello host".equals(m.content)), 10_000);

        im().sendChatroomText(chatroomId, "host1", "hello audience");
        host.pumpUntil(() -> host.events.stream().anyMatch(e -> e.name.equals("onReceiveChatroomMessages")
                && json(e.params).contains("hello audience")), 10_000);
    }

    @Test
    public void joinsRtcChannelWithVolumeIndicationAndLeavesIt() {
        joinRtc();
        assertTrue(engine().isInChannel());
        assertTrue(serverMember("aud1").getJSONObject("properties").getJSONObject("states")
                .getBooleanValue("isInRtcChannel"));

        audience.enableAudioVolumeIndication(true, 400, false);
        assertTrue(engine().isAudioVolumeIndicationEnabled());
        // The interval is passed through unchanged, so 400 goes in and 400 comes back.
        assertEquals(400, engine().getAudioVolumeIndicationInterval());

        TestHost.Result leave = host.result();
        audience.leaveRtcChannel(leave);
        assertOk(leave);
        assertFalse(engine().isInChannel());
        // The server's isInRtcChannel flag updates after the callback, so this polls.
        host.pumpUntil(() -> !serverMember("aud1").getJSONObject("properties").getJSONObject("states")
                .getBooleanValue("isInRtcChannel"), 10_000);
    }

    @Test
    public void mutesAndUnmutesMyAudio() {
        joinRtc();

        TestHost.Result unmute = host.result();
        audience.unmuteMyAudio(unmute);
        assertOk(unmute);
        assertTrue(engine().isLocalAudioEnabled());
        assertTrue(engine().getRecordingSignalVolume() > 0);
        assertTrue(engine().isAudioPublished());
        assertTrue(serverMember("aud1").getJSONObject("streams").containsKey("audio"));

        TestHost.Result muteKeepingPub = host.result();
        // With true, muting zeroes the recording volume but keeps audio published; the
        // one-argument form below also unpublishes it.
        audience.muteMyAudio(true, muteKeepingPub);
        assertOk(muteKeepingPub);
        assertEquals(0, engine().getRecordingSignalVolume());
        assertTrue(engine().isAudioPublished());

        TestHost.Result mute = host.result();
        audience.muteMyAudio(mute);
        assertOk(mute);
        assertEquals(0, engine().getRecordingSignalVolume());
        assertFalse(engine().isAudioPublished());
        // The audio stream entry disappears from the server member only after the unpublish, hence
        // polling.
        host.pumpUntil(() -> !serverMember("aud1").getJSONObject("streams").containsKey("audio"), 10_000);
    }

    @Test
    public void disconnectsAndReconnectsMyAudio() {
        joinRtc();

        TestHost.Result disconnect = host.result();
        audience.disconnectMyAudio(disconnect);
        assertOk(disconnect);
        assertEquals(0, engine().getPlaybackSignalVolume());
        // After a disconnect the member's audioDisconnected property reads "1"; after a reconnect
        // it reads "0".
        host.pumpUntil(() -> "1".equals(audioDisconnected()), 10_000);

        TestHost.Result reconnect = host.result();
        audience.reconnectMyAudio(reconnect);
        assertOk(reconnect);
        assertTrue(engine().getPlaybackSignalVolume() > 0);
        host.pumpUntil(() -> "0".equals(audioDisconnected()), 10_000);
    }

    private String audioDisconnected() {
        JSONObject property = serverMember("aud1").getJSONObject("properties").getJSONObject("audioDisconnected");
        // Returns null while the property is absent, for example before any disconnect.
        return property == null ? null : property.getString("value");
    }

    @Test
    public void subscribesToTheHostsAudio() {
        // host1 joins RTC first so that it has an rtcUid, taken from the setUp join answer, for
        // the audience to subscribe to.
        callAs("host1", "POST", room + "/members/joinRtc", null);
        joinRtc();
        long hostUid = hostMember.getLongValue("rtcUid");

        // Called with the account name; the engine checks below show it is resolved to host1's
        // uid.
        audience.unsubscribeRemoteAudioStream("host1");
        assertFalse(engine().isRemoteAudioSubscribed(hostUid));
        audience.subscribeRemoteAudioStream("host1");
        assertTrue(engine().isRemoteAudioSubscribed(hostUid));

        audience.setAudioSubscribeOnlyBy(Collections.singletonList("host1"));
        assertArrayEquals(new long[] {hostUid}, engine().getAudioSubscribeOnlyBy());
    }

    @Test
    public void submitsListsAndCancelsASeatRequest() {
        joinAsAudience();

        TestHost.Result submit = host.result();
        audience.submitSeatRequest("let me speak", submit);
        assertOk(submit);
        // Seat events carry the requesting account under "user".
        assertEquals("aud1", host.awaitEvent("onSeatRequestSubmitted").params.get("user"));

        TestHost.Result list = host.result();
        audience.getSeatRequestList(list);
        assertOk(list);
        assertTrue(list.await().toJSONString(), list.await().getJSONArray("data").toJSONString().contains("aud1"));

        TestHost.Result cancel = host.result();
        audience.cancelSeatRequest(cancel);
        assertOk(cancel);
        assertEquals("aud1", host.awaitEvent("onSeatRequestCancelled").params.get("user"));
        // After the cancel, the server's request list is empty.
        assertEquals("[]", callAs("host1", "GET", room + "/seat/requests", null).getJSONArray("data").toJSONString());
    }

    @Test
    public void takesTheSeatTheHostApprovesAndLeavesIt() {
        joinAsAudience();
        TestHost.Result submit = host.result();
        audience.submitSeatRequest("let me speak", submit);
        assertOk(submit);

        JSONObject approve = new JSONObject();
        // Action 1 is the approval that makes the server emit onSeatRequestApproved with operateBy
        // host1.
        approve.put("action", 1);
        approve.put("toUserUuid", "aud1");
        callAs("host1", "POST", room + "/seat/host/action", approve.toJSONString());
        TestHost.Event approved = host.awaitEvent("onSeatRequestApproved");
        assertEquals("aud1", approved.params.get("user"));
        assertEquals("host1", approved.params.get("operateBy"));

        TestHost.Result info = host.result();
        audience.getSeatInfo(info);
        assertOk(info);
        assertTrue(info.await().toJSONString(), info.await().getJSONObject("data").toJSONString().contains("aud1"));

        TestHost.Result leave = host.result();
        audience.leaveSeat(leave);
        assertOk(leave);
        assertEquals("aud1", host.awaitEvent("onSeatLeave").params.get("user"));
        // After leaveSeat, the server's seat info no longer mentions aud1.
        assertFalse(callAs("host1", "GET", room + "/seat/info", null).toJSONString().contains("aud1"));
    }

    @Test
    public void listsTheOtherMembers() {
        joinAsAudience();

        TestHost.Result remote = host.result();
        audience.getRemoteMembers(remote);
        assertOk(remote);
        String members = remote.await().getJSONArray("data").toJSONString();
        assertTrue(members, members.contains("\"uuid\":\"host1\""));
        // The remote list leaves out the caller, aud1, and includes host1.
        assertFalse(members, members.contains("\"uuid\":\"aud1\""));

        TestHost.Result one = host.result();
        audience.getMembers("host1", one);
        assertOk(one);
        assertEquals("host1", one.await().getJSONObject("data").getString("uuid"));
    }

    @Test
    public void switchesTheSpeakerphone() {
        joinAsAudience();

        audience.setSpeakerphoneOn(true);
        assertTrue(engine().isSpeakerphoneOn());
        TestHost.Result on = host.result();
        audience.isSpeakerphoneOn(on);
        assertTrue(on.await().getBooleanValue("data"));

        audience.setSpeakerphoneOn(false);
        assertFalse(engine().isSpeakerphoneOn());
        TestHost.Result off = host.result();
        audience.isSpeakerphoneOn(off);
        assertFalse(off.await().getBooleanValue("data"));
    }

    @Test
    public void finishVoiceLeavesTheRoom() {
        joinRtc();
        TestHost.Result chat = host.result();
        audience.joinChatRoom(chat);
        assertOk(chat);

        TestHost.Result finish = host.result();
        audience.finishVoice(finish);
        assertOk(finish);

        // Leaving is checked in three places: room membership, chatroom membership and the engine
        // channel, each polled because each finishes on its own schedule.
        host.pumpUntil(() -> serverMember("aud1") == null, 10_000);
        host.pumpUntil(() -> !im().chatroomMembers(chatroomId).contains("aud1"), 10_000);
        // The room's own shutdown releases the engine once the leave has been answered.
        host.pumpUntil(() -> !engine().isInChannel(), 10_000);
    }
}
