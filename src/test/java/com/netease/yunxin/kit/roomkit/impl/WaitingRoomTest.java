/*
 * Exercises the waiting room from both sides. On one side is a waiter whom a host, acting on the
 * server, expels or admits; on the other is a host whose own controller turns the waiting room on
 * and admits members. waitAsAud1 prepares the waiter case: host1 joins and opens the waiting room
 * through server calls, then aud1 logs in here and joins, landing in the waiting room. Outcomes
 * are read from listener callbacks pumped with host.pumpUntil and from answer codes awaited with
 * kit.await.
 */
package com.netease.yunxin.kit.roomkit.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.yunxin.kit.roomkit.api.NERoomContext;
import com.netease.yunxin.kit.roomkit.api.NERoomEndReason;
import com.netease.yunxin.kit.roomkit.api.NERoomListenerAdapter;
import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomController;
import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomListener;
import com.netease.yunxin.kit.roomkit.support.KitSteps;
import com.wh.live.support.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The waiting room as its waiter and its host use it through the room library. */
@RunWith(RobolectricTestRunner.class)
public class WaitingRoomTest {
    private static final String ROOMS = "/scene/apps/live-app-key/v1/rooms/";

    private TestHost host;
    private KitSteps kit;
    /**
     * JUnit makes a new instance for each test method, so each test gets its own room name.
     */
    private final String room = TestHost.newRoom();

    @Before
    public void setUp() {
        host = new TestHost();
        kit = new KitSteps(host);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** host1 (on the server) opens the room with its waiting room on; aud1 joins it here and waits. */
    private NERoomContext waitAsAud1() {
        // Both server calls run before aud1 logs in, so the waiting room is already open when aud1
        // joins.
        TestHost.server().rooms().joinRoom(room, "host1", "Host", "host");
        TestHost.server().rooms().callAs("host1", "PATCH", ROOMS + room + "/open-waiting-room", "{}");
        kit.login("aud1");
        NERoomContext context = kit.join(room, "Audience", "audience");
        assertTrue(context.isInWaitingRoom());
        return context;
    }

    @Test
    public void expelledWaiterRoomEndsKickedOut() {
        NERoomContext context = waitAsAud1();
        List<NERoomEndReason> ended = new ArrayList<>();
        context.addRoomListener(new NERoomListenerAdapter() {
            @Override
            public void onRoomEnded(NERoomEndReason reason) {
                ended.add(reason);
            }
        });

        // The server removes aud1 from the waiting room, and the client must then end the room
        // with KICK_OUT.
        TestHost.server().rooms().callAs("host1", "PATCH", ROOMS + room + "/remove-from-waiting-room",
                "{\"userUuid\":\"aud1\"}");

        host.pumpUntil(() -> !ended.isEmpty(), 15_000);
        assertEquals(NERoomEndReason.KICK_OUT, ended.get(0));
    }

    @Test
    public void rejoinFailsWhileWaitingAndJoinsOnceAdmitted() {
        NERoomContext context = waitAsAud1();
        // A rejoin before being admitted must answer a non-zero code and leave the context in the
        // waiting room.
        KitSteps.Answer<Object> early = kit.await(rejoin(context));
        assertNotEquals(0, early.code);
        assertTrue(context.isInWaitingRoom());

        List<Integer> statuses = new CopyOnWriteArrayList<>();
        context.getWaitingRoomController().addListener(new NEWaitingRoomListener() {
            @Override
            public void onMyWaitingRoomStatusChanged(int status, int reason) {
                statuses.add(status);
            }
        });
        // After the permit call the test waits for status 2 to reach the waiting-room listener
        // before trying to rejoin.
        TestHost.server().rooms().callAs("host1", "PATCH", ROOMS + room + "/waiting-room/permit",
                "{\"userUuid\":\"aud1\"}");
        host.pumpUntil(() -> statuses.contains(2), 15_000);
        // The same rejoin call must now answer 0, take the context out of the waiting room and
        // show host1 as a member.
        KitSteps.Answer<Object> admitted = kit.await(rejoin(context));
        assertEquals(admitted.message, 0, admitted.code);
        assertFalse(context.isInWaitingRoom());
        assertNotNull(context.getMember("host1"));

        // Its RTC works as any member's: it joins the channel under the uid the others know it by.
        KitSteps.Answer<Object> rtc = new KitSteps.Answer<>();
        context.getRtcController().joinRtcChannel(rtc);
        assertEquals(rtc.message, 0, kit.await(rtc).code);
        // Looks up the rtcUid the server lists for aud1 and compares it, as a string, with the uid
        // the RTC engine joined under.
        String known = null;
        JsonObject snapshot = KitSteps.serverSnapshot(room, "host1").getAsJsonObject("snapshot");
        for (JsonElement m : snapshot.getAsJsonArray("members")) {
            if ("aud1".equals(m.getAsJsonObject().get("userUuid").getAsString())) {
                known = m.getAsJsonObject().get("rtcUid").getAsString();
            }
        }
        assertEquals(known, String.valueOf(NERtcEx.getInstance().getUid()));
    }

    @Test
    public void countDropsAfterAdmittingOneOfTwo() {
        // Here this client is the host and turns the waiting room on before aud1 and aud2 join on
        // the server, so both of them end up waiting.
        kit.login("host1");
        NERoomContext context = kit.join(room, "Host", "host");
        NEWaitingRoomController waiting = context.getWaitingRoomController();
        KitSteps.Answer<Object> enable = new KitSteps.Answer<>();
        waiting.enableWaitingRoomOnEntry(enable);
        assertEquals(0, kit.await(enable).code);
        TestHost.server().rooms().joinRoom(room, "aud1", "Audience", "audience");
        TestHost.server().rooms().joinRoom(room, "aud2", "Audience", "audience");
        // The count is polled because it changes through server events: first to 2, then to 1
        // after aud1 is admitted.
        host.pumpUntil(() -> waiting.getWaitingRoomInfo().getMemberCount() == 2, 15_000);

        KitSteps.Answer<Object> admit = new KitSteps.Answer<>();
        waiting.admitMember("aud1", false, admit);
        assertEquals(0, kit.await(admit).code);

        host.pumpUntil(() -> waiting.getWaitingRoomInfo().getMemberCount() == 1, 15_000);
    }

    /**
     * Starts a rejoin and returns its pending answer for kit.await.
     */
    private static KitSteps.Answer<Object> rejoin(NERoomContext context) {
        KitSteps.Answer<Object> answer = new KitSteps.Answer<>();
        context.rejoinAfterAdmittedToRoom(answer);
        return answer;
    }

}
