/*
 * Drives LivePushComponent the way the JS page does, with the component acting as the room's host,
 * host1. Jobs answer through TestHost.Result callbacks, and room events reach JS as entries in
 * host.events. The audience, aud1, acts through the server's room and IM calls. Checks read the
 * server snapshot, the NERtcEx engine and the component's member getters. Most tests start with
 * joinAsHost, which logs in, joins and then lets the room context begin listening; only after that
 * does the other side act.
 */
package com.wh.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.yunxin.kit.roomkit.api.NERoomKit;
import com.netease.yunxin.kit.roomkit.api.NERoomListenerAdapter;
import com.netease.yunxin.kit.roomkit.api.NERoomLiveState;
import com.netease.yunxin.kit.roomkit.api.view.NERoomVideoView;
import com.wh.live.support.TestHost;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The host's jobs, called on LivePushComponent as the JS host calls them. */
@RunWith(RobolectricTestRunner.class)
public class LivePushComponentTest {
    /**
     * Shared harness: the page, the event log and the looper-pumping waits. It is closed after
     * every test.
     */
    private TestHost host;
    private LivePushComponent push;
    private String room;

    @Before
    public void setUp() {
        host = new TestHost();
        // The component is built on the harness page.
        push = new LivePushComponent(host.page, new AbsVContainer(), new AbsComponentData());
        // Its view is created up front; the video test later looks up the NERoomVideoView with id
        // hostView inside it.
        push.getHostView();
        // A room id from newRoom; the component's join and every server call use it.
        room = TestHost.newRoom();
    }

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed.
        host.close();
    }

    /**
     * Success is a "code" field that reads as boolean true.
     */
    private boolean ok(JSONObject result) {
        return result.getBooleanValue("code");
    }

    /** Logs in as host1 and joins a new room as its host. */
    private void joinAsHost() {
        TestHost.Result login = host.result();
        // The token follows the form "token-" plus the account; the wrong-token test shows that
        // any other token is refused.
        push.login("host1", "token-host1", login);
        assertTrue(login.await().toJSONString(), ok(login.await()));
        TestHost.Result join = host.result();
        // The third argument, "avatar", goes with the display name "Host" into the join.
        push.joinRoom(room, "Host", "avatar", join);
        assertTrue(join.await().toJSONString(), ok(join.await()));
        // The room context starts listening for room events just after the join answers; events
        // sent before that are not seen, so the other side waits for it.
        host.pump(200);
    }

    @Test
    public void loginWithWrongTokenIsRefused() {
        TestHost.Result login = host.result();
        // A token that doesn't match the account must come back through the callback as a failure,
        // not as an exception.
        push.login("host1", "wrong", login);

        assertFalse(ok(login.await()));
    }

    @Test
    public void hostJoinsAndAudienceJoiningReachesJs() {
        joinAsHost();

        // aud1 enters only through the server. Its arrival must reach JS as onMemberJoinRoom with
        // aud1's uuid in the params.
        TestHost.server().rooms().joinRoom(room, "aud1", "Audience", "audience");

        TestHost.Event joined = host.awaitEvent("onMemberJoinRoom");
        assertTrue(joined.toString(), JSONObject.toJSONString(joined.params).contains("\"uuid\":\"aud1\""));
    }

    /** The room as the server holds it now (the snapshot endpoint, read as the host). */
    private JSONObject serverRoom() {
        // Reads the snapshot as host1 and returns only its room part, where properties such as
        // chatRoom, mute and live live.
        String answer = TestHost.server().rooms().callAs("host1", "GET",
                "/scene/apps/live-app-key/v1/rooms/" + room + "/snapshot", null);
        return JSONObject.parseObject(answer).getJSONObject("data").getJSONObject("snapshot").getJSONObject("room");
    }

    private void joinRtc() {
        TestHost.Result rtc = host.result();
        push.joinRtcChannel(rtc);
        // The answer is awaited before any engine check, so the channel state is settled by then.
        assertTrue(rtc.await().toJSONString(), ok(rtc.await()));
    }

    private JSONObject localMember() {
        TestHost.Result local = host.result();
        push.getLocalMember(local);
        // The member comes back under "data"; the tests read uuid and audioOn from it.
        return local.await().getJSONObject("data");
    }

    private static String json(Object o) {
        return JSONObject.toJSONString(o);
    }

    @Test
    public void callBeforeJoinRoomOrWithoutACallbackDoesNotCrash() {
        TestHost.Result chat = host.result();
        // Before joinRoom, room jobs fail through the callback with the not-joined message;
        // joinChatRoom and getSeatInfo show this.
        push.joinChatRoom(chat);

        assertFalse(ok(chat.await()));
        assertEquals("请先调用joinRoom进入房间后调用", chat.await().getString("message"));
        TestHost.Result seats = host.result();
        push.getSeatInfo(seats);
        assertEquals("请先调用joinRoom进入房间后调用", seats.await().getString("message"));
        // The setter must do nothing harmful without a room.
        push.setSpeakerphoneOn(true);

        joinAsHost();
        // A null callback after joining must not throw.
        push.getRemoteMembers(null);
    }

    @Test
    public void chatroomMessagesReachTheOtherMemberAndJs() {
        joinAsHost();
        TestHost.Result chat = host.result();
        // The component joins the chatroom first; only then does the server record its chatroomId
        // under the room's properties.
        push.joinChatRoom(chat);
        assertTrue(chat.await().toJSONString(), ok(chat.await()));
        String chatroomId = serverRoom().getJSONObject("properties").getJSONObject("chatRoom").getString("chatroomId");
        // aud1 enters the chatroom directly through the IM relay, with no room-kit session of its
        // own.
        TestHost.server().im().enterChatroom(chatroomId, "aud1", "Audience");

        TestHost.Result sent = host.result();
        push.sendMessage("hello from host", sent);
        assertTrue(sent.await().toJSONString(), ok(sent.await()));
        // Delivery to aud1 is asynchronous, so it is polled.
        host.pumpUntil(() -> TestHost.server().im().received("aud1").stream()
                .anyMatch(m -> "hello from host".equals(m.content)), 5_000);

        TestHost.server().im().sendChatroomText(chatroomId, "aud1", "hello from aud1");
        // aud1's message must come back out as an onReceiveChatroomMessages event carrying its
        // text.
        host.pumpUntil(() -> host.events.stream().anyMatch(e -> e.name.equals("onReceiveChatroomMessages")
                && json(e.params).contains("hello from aud1")), 5_000);
    }

    @Test
    public void rtcChannelJoinAndVolumeIndicationReachJs() {
        joinAsHost();
        joinRtc();
        assertTrue(NERtcEx.getInstance().isInChannel());

        // Reports every 200 ms; the engine's interval and the first local volume event confirm
        // that the call took effect.
        push.enableAudioVolumeIndication(true, 200, true);

        assertEquals(200, NERtcEx.getInstance().getAudioVolumeIndicationInterval());
        host.awaitEvent("onRtcLocalAudioVolumeIndication2");
    }

    @Test
    public void myAudioMuteAndUnmute() {
        joinAsHost();
        joinRtc();
        NERtcEx engine = NERtcEx.getInstance();

        TestHost.Result mute = host.result();
        push.muteMyAudio(mute);
        assertTrue(mute.await().toJSONString(), ok(mute.await()));
        // Muting zeroes the recording volume instead of disabling local audio, and the local
        // member then reports audioOn false.
        assertEquals(0, engine.getRecordingSignalVolume());
        assertFalse(localMember().getBooleanValue("audioOn"));

        TestHost.Result unmute = host.result();
        push.unmuteMyAudio(unmute);
        assertTrue(unmute.await().toJSONString(), ok(unmute.await()));
        assertTrue(engine.isLocalAudioEnabled());
        // Unmuting restores the recording volume to 100.
        assertEquals(100, engine.getRecordingSignalVolume());
        // The member's audioOn flag follows the room's state, so it is polled rather than read
        // once.
        host.pumpUntil(() -> localMember().getBooleanValue("audioOn"), 5_000);
    }

    @Test
    public void myVideoGoesIntoHostViewAndCameraSwitches() {
        joinAsHost();
        joinRtc();

        TestHost.Result unmute = host.result();
        push.unmuteMyVideo(unmute);
        assertTrue(unmute.await().toJSONString(), ok(unmute.await()));
        NERoomVideoView hostView = push.getHostView().findViewById(R.id.hostView);
        // Unmuting video binds the engine's local render to the view inside the host view.
        assertSame(hostView.getRtcVideoView(), NERtcEx.getInstance().getLocalVideoRender());
        assertTrue(NERtcEx.getInstance().isLocalVideoEnabled());

        // The room's echo of the unmute comes first: one that overtakes the mute turns video on again.
        host.pump(300);
        int position = NERtcEx.getInstance().getCameraPosition();
        TestHost.Result switched = host.result();
        push.switchCamera(switched);
        assertTrue(ok(switched.await()));
        // switchCamera has to change the engine's camera position, whichever side it started on.
        assertNotEquals(position, NERtcEx.getInstance().getCameraPosition());

        TestHost.Result mute = host.result();
        push.muteMyVideo(mute);
        assertTrue(mute.await().toJSONString(), ok(mute.await()));
        // Video is turned off asynchronously, so the engine flag is polled.
        host.pumpUntil(() -> !NERtcEx.getInstance().isLocalVideoEnabled(), 5_000);
    }

    @Test
    public void beautyStartsTakesEffectsAndStops() {
        joinAsHost();
        NERtcEx engine = NERtcEx.getInstance();

        // Only the effect's answer is awaited before the engine is checked, so the test expects
        // the start and enable calls to have been applied by then.
        push.startBeauty(host.result());
        push.enableBeauty(true, host.result());
        TestHost.Result effect = host.result();
        push.setBeautyEffect("BigEye", 0.6f, effect);
        assertTrue(ok(effect.await()));
        assertTrue(engine.isBeautyStarted());
        assertTrue(engine.isBeautyEnabled());
        // The BigEye strength is compared within 0.001, so float rounding doesn't fail the test.
        assertEquals(0.6f, engine.getBeautyEffect("BigEye"), 0.001f);

        push.stopBeauty(host.result());
        // stopBeauty is not awaited; the engine must report beauty stopped right after the call.
        assertFalse(engine.isBeautyStarted());
    }

    @Test
    public void speakerphoneIsSetAndRead() {
        joinAsHost();
        joinRtc();

        // Each setter is followed by a read through isSpeakerphoneOn, which answers under "data".
        // The engine flag is also checked once.
        push.setSpeakerphoneOn(false);
        TestHost.Result off = host.result();
        push.isSpeakerphoneOn(off);
        assertFalse(off.await().getBooleanValue("data"));
        assertFalse(NERtcEx.getInstance().isSpeakerphoneOn());

        push.setSpeakerphoneOn(true);
        TestHost.Result on = host.result();
        push.isSpeakerphoneOn(on);
        assertTrue(on.await().getBooleanValue("data"));
    }

    @Test
    public void seatRequestApprovedThenKicked() {
        joinAsHost();
        TestHost.server().rooms().joinRoom(room, "aud1", "Audience", "audience");
        // The seat request is submitted on aud1's behalf by the server. The component sees it only
        // as onSeatRequestSubmitted.
        TestHost.server().rooms().submitSeatRequest(room, "aud1");
        assertEquals("aud1", host.awaitEvent("onSeatRequestSubmitted").params.get("user"));

        TestHost.Result requests = host.result();
        push.getSeatRequestList(requests);
        // "data" is read as a string, so the check only asks whether aud1 appears somewhere in the
        // list.
        assertTrue(requests.await().toJSONString(), requests.await().getString("data").contains("aud1"));

        TestHost.Result approve = host.result();
        push.approveSeatRequest("aud1", approve);
        assertTrue(approve.await().toJSONString(), ok(approve.await()));
        assertEquals("aud1", host.awaitEvent("onSeatRequestApproved").params.get("user"));
        TestHost.Result info = host.result();
        push.getSeatInfo(info);
        // After approval, the seat info lists aud1.
        assertTrue(info.await().toJSONString(), info.await().getString("data").contains("aud1"));

        TestHost.Result kick = host.result();
        push.kickSeat("aud1", kick);
        assertTrue(kick.await().toJSONString(), ok(kick.await()));
        // Kicking aud1 off the seat raises onSeatKicked naming aud1.
        assertEquals("aud1", host.awaitEvent("onSeatKicked").params.get("user"));
    }

    @Test
    public void seatRequestRejected() {
        joinAsHost();
        TestHost.server().rooms().joinRoom(room, "aud1", "Audience", "audience");
        TestHost.server().rooms().submitSeatRequest(room, "aud1");
        host.awaitEvent("onSeatRequestSubmitted");

        TestHost.Result reject = host.result();
        push.rejectSeatRequest("aud1", reject);

        assertTrue(reject.await().toJSONString(), ok(reject.await()));
        assertEquals("aud1", host.awaitEvent("onSeatRequestRejected").params.get("user"));
        TestHost.Result requests = host.result();
        push.getSeatRequestList(requests);
        // After rejection, aud1 is no longer in the pending list.
        assertFalse(requests.await().toJSONString(), requests.await().getString("data").contains("aud1"));
    }

    @Test
    public void roomChatAndAudioBansAreSetAndLifted() {
        joinAsHost();

        TestHost.Result banChat = host.result();
        // The two bans are started together and awaited afterwards, so they run at the same time.
        push.banRoomChat("quiet", banChat);
        TestHost.Result banAudio = host.result();
        push.banRoomAudio("quiet", banAudio);
        assertTrue(banChat.await().toJSONString(), ok(banChat.await()));
        assertTrue(banAudio.await().toJSONString(), ok(banAudio.await()));
        // The server stores each ban as properties.mute.chat.mute and properties.mute.audio.mute.
        JSONObject mute = serverRoom().getJSONObject("properties").getJSONObject("mute");
        assertTrue(mute.getJSONObject("chat").getBooleanValue("mute"));
        assertTrue(mute.getJSONObject("audio").getBooleanValue("mute"));
        // These lookups start from the first event, so they find the ban events, which carry
        // banned true.
        assertEquals(true, host.awaitEvent("onRoomChatBanStateChanged").params.get("banned"));
        assertEquals(true, host.awaitEvent("onRoomAudioBanStateChanged").params.get("banned"));

        // Events logged from here on come after the bans, so the unban lookups can't match the
        // earlier true values.
        int from = host.events.size();
        TestHost.Result unbanChat = host.result();
        push.unbanRoomChat("ok", unbanChat);
        TestHost.Result unbanAudio = host.result();
        push.unbanRoomAudio("ok", unbanAudio);
        assertTrue(unbanChat.await().toJSONString(), ok(unbanChat.await()));
        assertTrue(unbanAudio.await().toJSONString(), ok(unbanAudio.await()));
        mute = serverRoom().getJSONObject("properties").getJSONObject("mute");
        assertFalse(mute.getJSONObject("chat").getBooleanValue("mute"));
        assertFalse(mute.getJSONObject("audio").getBooleanValue("mute"));
        assertEquals(false, host.awaitEvent("onRoomChatBanStateChanged", from).params.get("banned"));
        assertEquals(false, host.awaitEvent("onRoomAudioBanStateChanged", from).params.get("banned"));
    }

    @Test
    public void blacklistAddListRemove() {
        joinAsHost();
        TestHost.server().rooms().joinRoom(room, "aud1", "Audience", "audience");

        TestHost.Result add = host.result();
        push.addToBlacklist("aud1", "spam", add);
        assertTrue(add.await().toJSONString(), ok(add.await()));
        // The blacklist events carry the user under "userUuid", whereas the member events nest a
        // "uuid" field.
        assertEquals("aud1", host.awaitEvent("onMemberAddToBlacklist").params.get("userUuid"));
        TestHost.Result list = host.result();
        // Reads the first page of the blacklist, with 10 entries per page.
        push.getBlacklist(0, 10, list);
        assertTrue(list.await().toJSONString(), list.await().getString("data").contains("aud1"));

        TestHost.Result remove = host.result();
        push.removeFromBlacklist("aud1", "sorry", remove);
        assertTrue(remove.await().toJSONString(), ok(remove.await()));
        assertEquals("aud1", host.awaitEvent("onMemberRemoveFromBlacklist").params.get("userUuid"));
        TestHost.Result after = host.result();
        push.getBlacklist(0, 10, after);
        assertFalse(after.await().toJSONString(), after.await().getString("data").contains("aud1"));
    }

    @Test
    public void kickedMemberLeavesTheRoom() {
        joinAsHost();
        TestHost.server().rooms().joinRoom(room, "aud1", "Audience", "audience");
        // The join event must arrive before the kick, so the component already knows aud1 as a
        // member.
        host.awaitEvent("onMemberJoinRoom");

        TestHost.Result kick = host.result();
        // The second argument is passed as true; the test checks only that aud1 leaves.
        push.kickMemberOut("aud1", true, kick);

        assertTrue(kick.await().toJSONString(), ok(kick.await()));
        assertTrue(json(host.awaitEvent("onMemberLeaveRoom").params).contains("\"uuid\":\"aud1\""));
        TestHost.Result member = host.result();
        push.getMembers("aud1", member);
        // A member that has left comes back with null data, not as a failure.
        assertNull(member.await().get("data"));
    }

    @Test
    public void memberLists() {
        joinAsHost();
        TestHost.server().rooms().joinRoom(room, "aud1", "Audience", "audience");
        host.awaitEvent("onMemberJoinRoom");

        assertEquals("host1", localMember().getString("uuid"));
        TestHost.Result remote = host.result();
        push.getRemoteMembers(remote);
        // aud1 is the only remote member, so it sits at index 0.
        assertEquals("aud1", remote.await().getJSONArray("data").getJSONObject(0).getString("uuid"));
        TestHost.Result member = host.result();
        push.getMembers("aud1", member);
        assertEquals("Audience", member.await().getJSONObject("data").getString("name"));
    }

    @Test
    public void liveStartsUpdatesAndFinishes() {
        joinAsHost();
        TestHost.server().rooms().joinRoom(room, "aud1", "Audience", "audience");
        List<NERoomLiveState> states = new ArrayList<>();
        // The listener goes straight onto the kit's room context and collects each live state,
        // since startLive's answer can arrive before the state change does.
        NERoomKit.getInstance().getRoomService().getRoomContext(room).addRoomListener(new NERoomListenerAdapter() {
            @Override
            public void onRoomLiveStateChanged(NERoomLiveState state) {
                states.add(state);
            }
        });

        TestHost.Result start = host.result();
        push.startLive("topic", start);
        assertTrue(start.await().toJSONString(), ok(start.await()));
        JSONObject live = serverRoom().getJSONObject("properties").getJSONObject("live");
        // The server records the live stream with state 1 and the given title.
        assertEquals(1, live.getIntValue("state"));
        assertEquals("topic", live.getString("title"));
        host.pumpUntil(() -> states.contains(NERoomLiveState.STARTED), 5_000);

        TestHost.Result update = host.result();
        push.updateLive("topic 2", "aud1", update);
        assertTrue(update.await().toJSONString(), ok(update.await()));
        live = serverRoom().getJSONObject("properties").getJSONObject("live");
        assertEquals("topic 2", live.getString("title"));
        // The user list ends as ["host1","aud1"]: the user passed to updateLive is added after the
        // host.
        assertEquals("[\"host1\",\"aud1\"]", live.getJSONArray("userUuidList").toJSONString());

        TestHost.Result finish = host.result();
        push.finishLive(finish);
        assertTrue(ok(finish.await()));
        // finishLive ends the room, and the component reports this as onRoomEnded.
        host.awaitEvent("onRoomEnded");
        // The room is gone for the audience, whichever of the host's leave and end came first.
        host.pumpUntil(() -> TestHost.server().rooms().callAs("aud1", "GET",
                "/scene/apps/live-app-key/v1/rooms/" + room + "/snapshot", null).contains("\"code\":1004"), 10_000);
    }

    @Test
    public void finishLiveReportsARoomThatCouldNotBeEnded() {
        joinAsHost();
        TestHost.Result finish = host.result();

        // Both the call and its answer happen while the server is down, so the failure is recorded
        // before the server returns.
        TestHost.whileServerIsDown(() -> {
            push.finishLive(finish);
            finish.await();
        });

        // finish.values is the assertion message, so a failure shows everything the callback
        // received.
        assertFalse(finish.values.toString(), ok(finish.await()));
    }
}
