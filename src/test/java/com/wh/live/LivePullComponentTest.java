/*
 * Drives LivePullComponent the way the JS page does: each job gets a TestHost.Result as its
 * callback and is awaited through it, while pushed events are read from host.events. The room's
 * host, host1, acts only through the RoomService HTTP calls and the ImRelay, never through the
 * component. Assertions then check three places: the server's room snapshot, the IM relay's
 * deliveries and the NERtcEx engine state. setUp builds the component, prepares network callbacks
 * and picks a room; each test first joins as audience through joinAsAudience.
 */
package com.wh.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.lava.nertc.sdk.NERtcConstants;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.yunxin.kit.roomkit.api.view.NERoomVideoView;
import com.wh.live.support.TestHost;
import com.wh.live.utils.DataUtils;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

import server.ImRelay;
import server.RoomService;

/** The audience's jobs, called on LivePullComponent as the JS host calls them; the room's host acts through the server. */
@RunWith(RobolectricTestRunner.class)
public class LivePullComponentTest {
    /**
     * Shared harness for every test: it holds the page, the application, the event log and the
     * looper-pumping waits, and it is closed after each test.
     */
    private TestHost host;
    private LivePullComponent pull;
    private String room;
    private RoomService rooms;
    /**
     * Path prefix of this room's server endpoints. It is built from the component's own app key,
     * so the snapshot, live and seat calls address the room the component joined.
     */
    private String base;

    @Before
    public void setUp() {
        host = new TestHost();
        // The component is created against the harness page, just as the JS host would create it.
        pull = new LivePullComponent(host.page, new AbsVContainer(), new AbsComponentData());
        // The host view is built before any job runs; the RTC test later checks that the live
        // user's video is rendered into this view.
        pull.getHostView();
        // The room context starts taking room events only after registering for network changes;
        // a first use of that service (class loading) would hold it back past the first events.
        ((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback());
        // A room id from newRoom for this test. The same id is used for both the component's join
        // and host1's server calls.
        room = TestHost.newRoom();
        rooms = TestHost.server().rooms();
        base = "/scene/apps/" + DataUtils.getAppKey(host.app) + "/v1/rooms/" + room;
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * A job's answer counts as success when its "code" field reads as boolean true. Failed answers
     * carry a "message" instead.
     */
    private static boolean ok(JSONObject result) {
        return result.getBooleanValue("code");
    }

    /** Calls the component method through a fresh callback and asserts it succeeded. */
    private JSONObject call(Consumer<TestHost.Result> method) {
        // A new Result for each call, so an answer from an earlier job can't satisfy this wait.
        TestHost.Result result = host.result();
        method.accept(result);
        JSONObject value = result.await();
        // The answer's JSON is the assertion message, so a failure shows the component's error
        // text.
        assertTrue(value.toJSONString(), ok(value));
        return value;
    }

    /** host1 opens the room through the server; the component logs in as aud1 and joins it. */
    private void joinAsAudience() {
        // host1 enters first with the host role, so the room exists and has its host before the
        // component joins as audience.
        rooms.joinRoom(room, "host1", "Host", "host");
        call(r -> pull.login("aud1", "token-aud1", r));
        // The third joinRoom argument is passed as null here; the join must still succeed.
        call(r -> pull.joinRoom(room, "Aud", null, r));
    }

    /** The room as the server has it, read by host1. */
    private JSONObject snapshot() {
        // A non-zero server code fails here with the full answer shown, before any field is read.
        JSONObject answer = JSON.parseObject(rooms.callAs("host1", "GET", base + "/snapshot", null));
        assertEquals(answer.toJSONString(), 0, answer.getIntValue("code"));
        return answer.getJSONObject("data").getJSONObject("snapshot");
    }

    private JSONObject serverMember(String uuid) {
        // Linear scan of the snapshot's members by userUuid. It returns null when the user is
        // absent, which the exit test waits for.
        for (Object o : snapshot().getJSONArray("members")) {
            JSONObject m = (JSONObject) o;
            if (uuid.equals(m.getString("userUuid"))) {
                return m;
            }
        }
        return null;
    }

    private String chatroomId() {
        return snapshot().getJSONObject("room").getJSONObject("properties").getJSONObject("chatRoom")
                .getString("chatroomId");
    }

    /** host1 starts the live stream with itself as the shown user; the component sees the change. */
    private void hostStartsLive() {
        // Starts the live stream with layout 1 and host1 as the only shown user. The component
        // learns of this through onRoomLiveStateChanged, not through any call of its own.
        String answer = rooms.callAs("host1", "POST", base + "/live",
                "{\"title\":\"Show\",\"liveLayout\":1,\"userUuidList\":[\"host1\"]}");
        assertEquals(answer, 0, JSON.parseObject(answer).getIntValue("code"));
        host.awaitEvent("onRoomLiveStateChanged");
    }

    private static String json(Object o) {
        return JSON.toJSONString(o);
    }

    @Test
    public void callsBeforeJoinRoomOrWithoutACallbackDoNotCrash() {
        TestHost.Result seat = host.result();
        // Before joinRoom, the job answers through its callback with the not-joined message rather
        // than throwing.
        pull.submitSeatRequest("please", seat);
        assertEquals("请先调用joinRoom进入房间后调用", seat.await().getString("message"));
        // With no room and no RTC channel, this call must return quietly.
        pull.setSpeakerphoneOn(true);

        joinAsAudience();
        // A null callback after joining must not throw.
        pull.getLocalMember(null);
    }

    @Test
    public void audienceJoinsAndHostLeavingAndJoiningReachJs() {
        joinAsAudience();
        JSONObject me = serverMember("aud1");
        assertNotNull(me);
        assertEquals("audience", me.getString("role"));

        rooms.leaveRoom(room, "host1");
        TestHost.Event left = host.awaitEvent("onMemberLeaveRoom");
        // Events logged from here on come after the leave, so the join lookup below skips host1's
        // earlier joining.
        int from = host.events.size();
        assertTrue(left.toString(), json(left.params).contains("\"uuid\":\"host1\""));

        rooms.joinRoom(room, "host1", "Host", "host");
        TestHost.Event joined = host.awaitEvent("onMemberJoinRoom", from);
        assertTrue(joined.toString(), json(joined.params).contains("\"uuid\":\"host1\""));
    }

    @Test
    public void chatMessagesGoBothWays() {
        joinAsAudience();
        // The component must be in the chatroom before the relay can list it as a member and
        // deliver messages both ways.
        call(pull::joinChatRoom);
        String chatroom = chatroomId();
        ImRelay im = TestHost.server().im();
        assertTrue(im.chatroomMembers(chatroom).contains("aud1"));
        // host1 enters only through the relay, so the component never sees host1 through the kit's
        // room service.
        im.enterChatroom(chatroom, "host1", "Host");

        call(r -> pull.sendMessage("hello host", r));
        host.pumpUntil(() -> im.received("host1").stream()
                .anyMatch(m -> "hello host".equals(m.content) && "aud1".equals(m.fromAccount)), 5_000);

        im.sendChatroomText(chatroom, "host1", "hello audience");
        host.pumpUntil(() -> host.events.stream().anyMatch(e -> e.name.equals("onReceiveChatroomMessages")
                && json(e.params).contains("hello audience")), 5_000);
    }

    @Test
    public void rtcShowsTheLiveUserInTheHostViewAndReportsVolume() {
        joinAsAudience();
        // The live state must already name host1 before the RTC join, so that joining can bind
        // host1's video to the host view.
        hostStartsLive();

        call(pull::joinRtcChannel);

        NERtcEx engine = NERtcEx.getInstance();
        assertTrue(engine.isInChannel());
        assertEquals(room, engine.getChannelName());
        // The server stores the RTC uid as a string, while the engine keys its remote renders by a
        // long.
        long hostUid = Long.parseLong(serverMember("host1").getString("rtcUid"));
        // The remote render for host1 must be the very view inside the component's host view, not
        // merely a view of the same type.
        assertSame(((NERoomVideoView) pull.getHostView()).getRtcVideoView(), engine.getRemoteVideoRender(hostUid));
        // The audience subscribes to host1's high-quality stream.
        assertEquals(NERtcConstants.RemoteVideoStreamType.HIGH, engine.getRemoteVideoSubscription(hostUid));

        // Turns on volume reports every 200 ms. Reports then reach JS as
        // onRtcLocalAudioVolumeIndication2 events.
        pull.enableAudioVolumeIndication(true, 200, false);
        assertTrue(engine.isAudioVolumeIndicationEnabled());
        assertEquals(200, engine.getAudioVolumeIndicationInterval());
        host.awaitEvent("onRtcLocalAudioVolumeIndication2");
    }

    @Test
    public void seatRequestCancelApproveAndLeave() {
        joinAsAudience();

        call(r -> pull.submitSeatRequest("let me speak", r));
        // Submitting raises an event naming the requester's uuid, and the pending list then
        // contains that uuid.
        assertEquals("aud1", host.awaitEvent("onSeatRequestSubmitted").params.get("user"));
        JSONArray requests = call(pull::getSeatRequestList).getJSONArray("data");
        assertTrue(requests.toJSONString(), requests.toJSONString().contains("aud1"));

        // Event index taken after the submit, so the cancel lookup can't match an older event.
        int from = host.events.size();
        call(pull::cancelSeatRequest);
        assertEquals("aud1", host.awaitEvent("onSeatRequestCancelled", from).params.get("user"));
        assertFalse(call(pull::getSeatRequestList).toJSONString().contains("aud1"));

        call(r -> pull.submitSeatRequest("again", r));
        // host1's seat action on aud1, expected to end in onSeatRequestApproved. The component
        // only observes this action; it does not take it.
        String answer = rooms.callAs("host1", "POST", base + "/seat/host/action",
                "{\"action\":1,\"toUserUuid\":\"aud1\"}");
        assertEquals(answer, 0, JSON.parseObject(answer).getIntValue("code"));
        TestHost.Event approved = host.awaitEvent("onSeatRequestApproved");
        assertEquals("aud1", approved.params.get("user"));
        assertTrue(call(pull::getSeatInfo).toJSONString().contains("aud1"));
        // A seat alone does not publish audio; the RTC join and unmute are needed before audio
        // goes out.
        call(pull::joinRtcChannel);
        call(pull::unmuteMyAudio);
        assertTrue(NERtcEx.getInstance().isAudioPublished());

        from = host.events.size();
        call(pull::leaveSeat);
        // Leaving the seat has to clear it on the server too, not only in local state.
        TestHost.Event leave = host.awaitEvent("onSeatLeave", from);
        assertEquals("aud1", leave.params.get("user"));
        JSONObject seats = JSON.parseObject(rooms.callAs("host1", "GET", base + "/seat/info", null));
        assertFalse(seats.toJSONString(), seats.toJSONString().contains("aud1"));
        // Publishing stops asynchronously after leaving the seat, so it is polled.
        host.pumpUntil(() -> !NERtcEx.getInstance().isAudioPublished(), 5_000);
    }

    @Test
    public void myAudioMutesAndUnmutes() {
        joinAsAudience();
        call(pull::joinRtcChannel);
        NERtcEx engine = NERtcEx.getInstance();

        call(pull::unmuteMyAudio);
        assertTrue(engine.isLocalAudioEnabled());
        assertTrue(engine.isAudioPublished());
        // The server learns of the audio stream after the engine does, so it is polled.
        host.pumpUntil(() -> serverMember("aud1").getJSONObject("streams").containsKey("audio"), 5_000);

        call(pull::muteMyAudio);
        // A plain mute both zeroes the recording volume and stops publishing.
        assertEquals(0, engine.getRecordingSignalVolume());
        assertFalse(engine.isAudioPublished());
        host.pumpUntil(() -> !serverMember("aud1").getJSONObject("streams").containsKey("audio"), 5_000);

        // The variant with true also zeroes the volume but leaves audio published, so the stream
        // stays open while silent.
        call(r -> pull.muteMyAudio(true, r));
        assertEquals(0, engine.getRecordingSignalVolume());
        assertTrue(engine.isAudioPublished());
    }

    @Test
    public void speakerphoneSwitches() {
        joinAsAudience();
        call(pull::joinRtcChannel);

        // The setter has no callback. Its effect is read both from the engine and through the
        // component's own getter.
        pull.setSpeakerphoneOn(true);
        assertTrue(NERtcEx.getInstance().isSpeakerphoneOn());
        assertTrue(call(pull::isSpeakerphoneOn).getBooleanValue("data"));

        pull.setSpeakerphoneOn(false);
        assertFalse(NERtcEx.getInstance().isSpeakerphoneOn());
        assertFalse(call(pull::isSpeakerphoneOn).getBooleanValue("data"));
    }

    @Test
    public void liveInfoAfterTheHostStartsLive() {
        joinAsAudience();
        hostStartsLive();

        // getLiveInfo reports the title and shown users that hostStartsLive sent to the server.
        JSONObject info = call(pull::getLiveInfo).getJSONObject("data");
        assertNotNull(info);
        assertEquals("Show", info.getString("title"));
        assertTrue(info.toJSONString(), info.getJSONArray("userUuidList").contains("host1"));
    }

    @Test
    public void memberLists() {
        joinAsAudience();

        JSONArray remote = call(pull::getRemoteMembers).getJSONArray("data");
        // Only host1 is remote; the component's own member is returned separately by
        // getLocalMember.
        assertEquals(remote.toJSONString(), 1, remote.size());
        assertEquals("host1", remote.getJSONObject(0).getString("uuid"));
        JSONObject local = call(pull::getLocalMember).getJSONObject("data");
        assertEquals("aud1", local.getString("uuid"));
    }

    @Test
    public void exitLiveLeavesChatroomRtcAndRoom() {
        joinAsAudience();
        call(pull::joinChatRoom);
        call(pull::joinRtcChannel);
        String chatroom = chatroomId();

        // exitLive takes no callback, so its completion is observed from outside.
        pull.exitLive();

        NERtcEx engine = NERtcEx.getInstance();
        // The server member, the chatroom membership and the RTC channel are each left
        // asynchronously, so all three are polled together until they hold.
        host.pumpUntil(() -> serverMember("aud1") == null
                && !TestHost.server().im().chatroomMembers(chatroom).contains("aud1")
                && !engine.isInChannel(), 5_000);
    }
}
