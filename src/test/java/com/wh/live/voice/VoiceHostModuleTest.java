/*
 * Drives VoiceHostModule under Robolectric the way the JS page would, as the host of a fresh room
 * in each test. Each test checks up to three things: the answer each method gives its callback,
 * the events the module sends to the page (recorded in host.events), and the resulting state as
 * seen through TestHost's room and IM server or the NERtcEx engine. Most tests begin with
 * joinAsHost, which logs in, joins and waits until the room can receive events. The helpers call
 * and ok wrap callback answers, and server reads the room's REST endpoints as a chosen account.
 * Where a test needs a later event, it records the event count first so an earlier event of the
 * same name cannot satisfy the wait.
 */
package com.wh.live.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.wh.live.support.TestHost;
import com.wh.live.utils.DataUtils;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.Consumer;

/** The voice room host's jobs, called on VoiceHostModule as the JS host calls them. */
@RunWith(RobolectricTestRunner.class)
public class VoiceHostModuleTest {
    /**
     * Supplies the page, app, recorded events, callback results and main-looper pumping; closed
     * after every test.
     */
    private TestHost host;
    private VoiceHostModule voice;
    private String room;

    @Before
    public void setUp() {
        host = new TestHost();
        // The module is bound to host.page, so whatever it sends to JS lands in host.events; the
        // container and component data are plain new instances.
        voice = new VoiceHostModule(host.page, new AbsVContainer(), new AbsComponentData());
        // Every test gets its own room id from TestHost.newRoom.
        room = TestHost.newRoom();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Calls a method with a recording callback and returns its first answer. */
    private JSONObject call(Consumer<UniJSCallback> method) {
        TestHost.Result result = host.result();
        // The method receives the recording result as its callback, so an answer given later,
        // after server round trips, is still caught by await.
        method.accept(result);
        return result.await();
    }

    private static JSONObject ok(JSONObject result) {
        // Here "code" is the module's boolean success flag, unlike the integer code that server()
        // checks; the whole JSON is the failure message, so a failing call shows its error text.
        assertTrue(result.toJSONString(), result.getBooleanValue("code"));
        return result;
    }

    /** Logs in as host1 and joins a new room as its host. */
    private void joinAsHost() {
        // Login comes before joinRoom, and the room id from setUp is used for the join; each step
        // must answer with code true.
        ok(call(cb -> voice.login("host1", "token-host1", cb)));
        ok(call(cb -> voice.joinRoom(room, "Host", "avatar", cb)));
        // The room takes room events from a moment after the join answers, once it has registered
        // its network callback (on first use under Robolectric that takes a second or more); an
        // event sent before then waits for the next one.
        ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Polls Robolectric's shadow ConnectivityManager until at least one network callback is
        // registered, with a limit of 10_000; pump(50) then covers the short moment after
        // registration.
        host.pumpUntil(() -> !shadowOf(network).getNetworkCallbacks().isEmpty(), 10_000);
        host.pump(50);
    }

    /** The audience member joins the room through the server stand-in; the host sees it. */
    private void audienceJoins(String account) {
        // Taking the count first means a join event that is already recorded, such as aud1's when
        // aud2 joins, does not end the wait.
        int from = host.events.size();
        TestHost.server().rooms().joinRoom(room, account, account, "audience");
        host.awaitEvent("onMemberJoinRoom", from);
    }

    /** Calls the room's endpoint as account and returns the result's data. */
    private Object server(String account, String method, String path, String body) {
        // Builds "/scene/apps/<app key>/v1/rooms/<room>" plus path; for example, path "/snapshot"
        // reads that room's snapshot. On this endpoint, integer code 0 means success.
        JSONObject result = JSONObject.parseObject(TestHost.server().rooms().callAs(account, method,
                "/scene/apps/" + DataUtils.getAppKey(host.app) + "/v1/rooms/" + room + path, body));
        assertEquals(result.toJSONString(), 0, result.getIntValue("code"));
        return result.get("data");
    }

    private JSONObject snapshotRoom() {
        return ((JSONObject) server("host1", "GET", "/snapshot", null)).getJSONObject("snapshot");
    }

    private JSONObject serverMember(String account) {
        // Searches the snapshot's members by userUuid and gives null when the account is absent;
        // kickMemberOutRemovesTheMember relies on that null.
        for (Object m : snapshotRoom().getJSONArray("members")) {
            if (account.equals(((JSONObject) m).getString("userUuid"))) {
                return (JSONObject) m;
            }
        }
        return null;
    }

    @Test
    public void callsBeforeJoinRoomOrWithoutACallbackDoNotCrash() {
        // Before joinRoom, a room call still answers its callback, with a message instead of a
        // crash.
        assertEquals("请先调用joinRoom进入房间后调用", call(voice::submitSeatRequest).getString("message"));
        // A speaker toggle before any join must not throw, and the query afterwards reports
        // failure.
        voice.setSpeakerphoneOn(true);
        assertFalse(call(voice::isSpeakerphoneOn).getBooleanValue("code"));

        joinAsHost();
        // After joining, a null callback must be tolerated.
        voice.getRemoteMembers(null);
    }

    @Test
    public void joinRoomSendsMemberJoinAndLeaveToJs() {
        joinAsHost();

        // The audience joins directly on the server rather than through audienceJoins, so the test
        // waits for the event itself.
        TestHost.server().rooms().joinRoom(room, "aud1", "Aud", "audience");
        TestHost.Event joined = host.awaitEvent("onMemberJoinRoom");
        // The params are serialized and searched for the uuid instead of being parsed, so the
        // check does not depend on how the member object is nested.
        assertTrue(joined.toString(), JSONObject.toJSONString(joined.params).contains("\"uuid\":\"aud1\""));

        TestHost.server().rooms().leaveRoom(room, "aud1");
        TestHost.Event left = host.awaitEvent("onMemberLeaveRoom");
        assertTrue(left.toString(), JSONObject.toJSONString(left.params).contains("\"uuid\":\"aud1\""));
    }

    @Test
    public void chatMessageReachesTheAudience() {
        joinAsHost();
        ok(call(voice::joinChatRoom));
        audienceJoins("aud1");
        // The chatroom id appears in the room properties only once joinChatRoom has run; aud1 must
        // enter it on the IM side to receive the host's text.
        String chatroomId = snapshotRoom().getJSONObject("room").getJSONObject("properties")
                .getJSONObject("chatRoom").getString("chatroomId");
        TestHost.server().im().enterChatroom(chatroomId, "aud1", "Aud");

        ok(call(cb -> voice.sendMessage("hello room", cb)));

        // Matches both the content and the sender, so an unrelated message cannot satisfy the
        // wait.
        host.pumpUntil(() -> TestHost.server().im().received("aud1").stream()
                .anyMatch(m -> "hello room".equals(m.content) && "host1".equals(m.fromAccount)), 10_000);
        // and the audience's message reaches the page
        int from = host.events.size();
        TestHost.server().im().sendChatroomText(chatroomId, "aud1", "hi host");
        // Only events after from count, and the event must be a chatroom message that contains
        // aud1's text.
        host.pumpUntil(() -> host.events.subList(from, host.events.size()).stream().anyMatch(e ->
                e.name.equals("onReceiveChatroomMessages") && JSONObject.toJSONString(e.params).contains("hi host")),
                10_000);
    }

    @Test
    public void rtcChannelJoinsAndVolumeIndicationReachesJs() {
        joinAsHost();

        ok(call(voice::joinRtcChannel));
        assertTrue(NERtcEx.getInstance().isInChannel());
        // An interval of 200 is above the engine's minimum of 100, so the call is accepted; VAD is
        // off.
        voice.enableAudioVolumeIndication(true, 200, false);

        assertEquals(200, NERtcEx.getInstance().getAudioVolumeIndicationInterval());
        // the main channel's reports come through the channel-named callbacks, sent as "...2"
        host.awaitEvent("onRtcLocalAudioVolumeIndication2");
        host.awaitEvent("onRtcRemoteAudioVolumeIndication2");
        // Joining RTC must also be written to the server as the member's isInRtcChannel state.
        assertTrue(serverMember("host1").getJSONObject("properties").getJSONObject("states")
                .getBooleanValue("isInRtcChannel"));
    }

    @Test
    public void myAudioMutesAndUnmutes() {
        joinAsHost();
        ok(call(voice::joinRtcChannel));

        ok(call(voice::unmuteMyAudio));
        // Unmuting must enable local audio, restore the recording volume to 100 and publish an
        // audio stream on the server.
        assertTrue(NERtcEx.getInstance().isLocalAudioEnabled());
        assertEquals(100, NERtcEx.getInstance().getRecordingSignalVolume());
        assertTrue(serverMember("host1").getJSONObject("streams").containsKey("audio"));

        ok(call(voice::muteMyAudio));
        // Muting is observed through a recording signal volume of 0; the server's stream is
        // removed afterwards.
        assertEquals(0, NERtcEx.getInstance().getRecordingSignalVolume());
        // the server hears of it after the callback
        host.pumpUntil(() -> !serverMember("host1").getJSONObject("streams").containsKey("audio"), 10_000);
    }

    @Test
    public void hostMutesAndUnmutesAMembersAudio() {
        joinAsHost();
        audienceJoins("aud1");
        // aud1 joins RTC and publishes audio through the server; the event that follows is waited
        // for here so it cannot be mistaken for the host's mute below.
        server("aud1", "POST", "/members/joinRtc", null);
        server("aud1", "PUT", "/members/aud1/streams/audio", "{\"value\":1}");
        host.awaitEvent("onMemberAudioMuteChanged");

        int from = host.events.size();
        ok(call(cb -> voice.muteMemberAudio("aud1", cb)));
        // Unlike the host's own mute, a member mute is already on the server when the callback
        // answers, so no pumping is needed.
        assertFalse(serverMember("aud1").getJSONObject("streams").containsKey("audio"));
        TestHost.Event muted = host.awaitEvent("onMemberAudioMuteChanged", from);
        assertTrue(muted.toString(), JSONObject.toJSONString(muted.params.get("neRoomMember")).contains("\"uuid\":\"aud1\""));
        // Param "b" is true after a mute and false after an unmute.
        assertEquals(true, muted.params.get("b"));

        from = host.events.size();
        ok(call(cb -> voice.unmuteMemberAudio("aud1", cb)));
        assertTrue(serverMember("aud1").getJSONObject("streams").containsKey("audio"));
        assertEquals(false, host.awaitEvent("onMemberAudioMuteChanged", from).params.get("b"));
    }

    @Test
    public void seatRequestsAreListedApprovedAndRejected() {
        joinAsHost();
        audienceJoins("aud1");
        audienceJoins("aud2");

        // The host's own request counts too, so with aud1 and aud2 the total is 3; the wait counts
        // across all recorded events.
        ok(call(voice::submitSeatRequest));
        assertEquals("host1", host.awaitEvent("onSeatRequestSubmitted").params.get("user"));
        TestHost.server().rooms().submitSeatRequest(room, "aud1");
        TestHost.server().rooms().submitSeatRequest(room, "aud2");
        host.pumpUntil(() -> host.events.stream().filter(e -> e.name.equals("onSeatRequestSubmitted")).count() == 3,
                10_000);

        // The list must hold all three requests, aud2 included.
        JSONArray requests = ok(call(voice::getSeatRequestList)).getJSONArray("data");
        assertEquals(requests.toJSONString(), 3, requests.size());
        assertTrue(requests.toJSONString(), requests.toJSONString().contains("\"aud2\""));

        ok(call(cb -> voice.approveSeatRequest("aud1", cb)));
        assertEquals("aud1", host.awaitEvent("onSeatRequestApproved").params.get("user"));
        ok(call(cb -> voice.rejectSeatRequest("aud2", cb)));
        assertEquals("aud2", host.awaitEvent("onSeatRequestRejected").params.get("user"));

        // An approved request puts aud1 on a seat; a rejected request leaves aud2 off every seat.
        JSONArray seats = ((JSONObject) server("host1", "GET", "/seat/info", null)).getJSONArray("seatItems");
        assertTrue(seats.toJSONString(), seats.toJSONString().contains("\"aud1\""));
        assertFalse(seats.toJSONString(), seats.toJSONString().contains("\"aud2\""));
    }

    @Test
    public void seatInfoShowsTheSeatAndKickSeatFreesIt() {
        joinAsHost();
        audienceJoins("aud1");
        TestHost.server().rooms().submitSeatRequest(room, "aud1");
        host.awaitEvent("onSeatRequestSubmitted");
        ok(call(cb -> voice.approveSeatRequest("aud1", cb)));
        // Waits for the seat change so getSeatInfo reads the seat after approval.
        host.awaitEvent("onSeatListChanged");

        JSONObject info = ok(call(voice::getSeatInfo)).getJSONObject("data");
        assertTrue(info.toJSONString(), info.getJSONArray("seatItems").toJSONString().contains("\"aud1\""));

        ok(call(cb -> voice.kickSeat("aud1", cb)));
        TestHost.Event kicked = host.awaitEvent("onSeatKicked");
        assertEquals("aud1", kicked.params.get("user"));
        // The kick event names both the kicked user and the host who kicked.
        assertEquals("host1", kicked.params.get("operateBy"));
        JSONArray seats = ((JSONObject) server("host1", "GET", "/seat/info", null)).getJSONArray("seatItems");
        assertFalse(seats.toJSONString(), seats.toJSONString().contains("\"aud1\""));
    }

    @Test
    public void roomChatAndAudioBansReachTheServerAndJs() {
        joinAsHost();

        // The reason strings are only passed through; each ban must produce its own state event
        // and set properties.mute.chat and properties.mute.audio on the server.
        ok(call(cb -> voice.banRoomChat("quiet", cb)));
        assertEquals(true, host.awaitEvent("onRoomChatBanStateChanged").params.get("banned"));
        ok(call(cb -> voice.banRoomAudio("quiet", cb)));
        assertEquals(true, host.awaitEvent("onRoomAudioBanStateChanged").params.get("banned"));
        JSONObject mute = snapshotRoom().getJSONObject("room").getJSONObject("properties").getJSONObject("mute");
        assertTrue(mute.toJSONString(), mute.getJSONObject("chat").getBooleanValue("mute"));
        assertTrue(mute.toJSONString(), mute.getJSONObject("audio").getBooleanValue("mute"));

        // One start index serves both unban waits, since their events have different names.
        int from = host.events.size();
        ok(call(cb -> voice.unbanRoomChat("talk", cb)));
        assertEquals(false, host.awaitEvent("onRoomChatBanStateChanged", from).params.get("banned"));
        ok(call(cb -> voice.unbanRoomAudio("talk", cb)));
        assertEquals(false, host.awaitEvent("onRoomAudioBanStateChanged", from).params.get("banned"));
        mute = snapshotRoom().getJSONObject("room").getJSONObject("properties").getJSONObject("mute");
        assertFalse(mute.toJSONString(), mute.getJSONObject("chat").getBooleanValue("mute"));
        assertFalse(mute.toJSONString(), mute.getJSONObject("audio").getBooleanValue("mute"));
    }

    @Test
    public void blacklistAddsListsAndRemoves() {
        joinAsHost();
        audienceJoins("aud1");

        // Blacklisting also removes the member from the room, hence the onMemberLeaveRoom that
        // follows.
        ok(call(cb -> voice.addToBlacklist("aud1", "bye", cb)));
        assertEquals("aud1", host.awaitEvent("onMemberAddToBlacklist").params.get("userUuid"));
        host.awaitEvent("onMemberLeaveRoom");
        JSONArray list = ok(call(cb -> voice.getBlacklist(1, 20, cb))).getJSONArray("data");
        assertEquals(list.toJSONString(), 1, list.size());
        assertEquals("aud1", list.getJSONObject(0).getString("userUuid"));

        ok(call(cb -> voice.removeFromBlacklist("aud1", "welcome", cb)));
        assertEquals("aud1", host.awaitEvent("onMemberRemoveFromBlacklist").params.get("userUuid"));
        // After removal, the same page query returns an empty list.
        assertEquals(0, ok(call(cb -> voice.getBlacklist(1, 20, cb))).getJSONArray("data").size());
    }

    @Test
    public void kickMemberOutRemovesTheMember() {
        joinAsHost();
        audienceJoins("aud1");

        ok(call(cb -> voice.kickMemberOut("aud1", false, cb)));

        TestHost.Event left = host.awaitEvent("onMemberLeaveRoom");
        assertTrue(left.toString(), JSONObject.toJSONString(left.params).contains("\"uuid\":\"aud1\""));
        // Once kicked, aud1 is absent from the snapshot's members, so serverMember gives null.
        assertEquals(null, serverMember("aud1"));
    }

    @Test
    public void memberListsShowTheAudience() {
        joinAsHost();
        audienceJoins("aud1");

        // The remote list leaves out the local host, so aud1 is its only entry.
        JSONArray remote = ok(call(voice::getRemoteMembers)).getJSONArray("data");
        assertEquals(remote.toJSONString(), 1, remote.size());
        assertEquals("aud1", remote.getJSONObject(0).getString("uuid"));
        // Looking up one uuid gives a single member object carrying its role name.
        JSONObject member = ok(call(cb -> voice.getMembers("aud1", cb))).getJSONObject("data");
        assertEquals("aud1", member.getString("uuid"));
        assertEquals("audience", member.getJSONObject("role").getString("name"));
    }

    @Test
    public void audioSubscriptionIsLimitedToTheNamedMembers() {
        joinAsHost();
        audienceJoins("aud1");
        audienceJoins("aud2");
        ok(call(voice::joinRtcChannel));
        // The engine expects RTC uids, so the module must map the account "aud1" to the rtcUid the
        // server assigned; aud2 must be left out.
        long aud1 = serverMember("aud1").getLongValue("rtcUid");

        voice.setAudioSubscribeOnlyBy(Arrays.asList("aud1"));

        // Both sides are compared as strings, because long arrays are compared by reference.
        assertEquals(Arrays.toString(new long[] {aud1}),
                Arrays.toString(NERtcEx.getInstance().getAudioSubscribeOnlyBy()));
    }

    @Test
    public void speakerphoneTurnsOnAndOff() {
        joinAsHost();
        ok(call(voice::joinRtcChannel));

        voice.setSpeakerphoneOn(true);
        assertTrue(NERtcEx.getInstance().isSpeakerphoneOn());
        // The state is returned under "data" as a boolean.
        assertEquals(true, ok(call(voice::isSpeakerphoneOn)).getBoolean("data"));
        voice.setSpeakerphoneOn(false);
        assertEquals(false, ok(call(voice::isSpeakerphoneOn)).getBoolean("data"));
    }

    @Test
    public void finishVoiceLeavesAndEndsTheRoom() {
        joinAsHost();
        ok(call(voice::joinRtcChannel));
        audienceJoins("aud1");

        // Finishing must both leave the RTC channel and end the room.
        ok(call(voice::finishVoice));

        host.awaitEvent("onRoomEnded");
        assertFalse(NERtcEx.getInstance().isInChannel());
        // The room is gone for the audience, whichever of the host's leave and end came first.
        host.pumpUntil(() -> JSONObject.parseObject(TestHost.server().rooms().callAs("aud1", "GET",
                "/scene/apps/" + DataUtils.getAppKey(host.app) + "/v1/rooms/" + room + "/snapshot", null))
                .getIntValue("code") == 1004, 10_000);
    }

    @Test
    public void finishVoiceReportsARoomThatCouldNotBeEnded() {
        joinAsHost();
        // The result is created outside the block so its recorded values can still be inspected
        // after the server is back.
        TestHost.Result finish = host.result();

        TestHost.whileServerIsDown(() -> {
            // The await runs inside the block so the answer arrives while the server is still
            // unreachable.
            voice.finishVoice(finish);
            finish.await();
        });

        // Failing to end the room must be reported as code false; all recorded values are printed
        // if not.
        assertFalse(finish.values.toString(), finish.await().getBooleanValue("code"));
    }
}
