/*
 * Robolectric tests that drive the room kit the way an app does. Each test gets a fresh TestHost
 * and KitSteps in setUp and closes the host afterwards. A test logs in, joins a freshly named room
 * and checks what the kit reports. Actions by other accounts go through TestHost.server(), and the
 * test pumps the host until the kit's listener has heard them.
 */
package com.netease.yunxin.kit.roomkit.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomOptions;
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomParams;
import com.netease.yunxin.kit.roomkit.api.service.NERoomService;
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

/** The kit as an app drives it: initialize, login, join a room, and hear the room's events. */
@RunWith(RobolectricTestRunner.class)
public class NERoomKitTest {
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
    public void joinedRoomHearsAnotherAccountJoining() {
        // Asserts that the kit is already initialized before login; this test makes no initialize
        // call itself.
        assertTrue(NERoomKit.getInstance().isInitialized());
        kit.login("host1");
        String room = TestHost.newRoom();
        NERoomContext context = kit.join(room, "Host", "host");
        assertEquals(room, context.getRoomUuid());
        assertEquals("host1", context.getLocalMember().getUuid());
        List<NERoomMember> joined = new ArrayList<>();
        // The listener is registered after the join has returned and before the server adds aud1,
        // so it is in place for the join event the test waits on.
        context.addRoomListener(new NERoomListenerAdapter() {
            @Override
            public void onMemberJoinRoom(List<? extends NERoomMember> members) {
                joined.addAll(members);
            }
        });

        // aud1 joins on the server, not through this client, so the client can learn of it only
        // through the room's events.
        TestHost.server().rooms().joinRoom(room, "aud1", "Audience", "audience");

        // Pumps the host until the listener has collected at least one member, passing 15_000 as
        // the bound; the first entry must then be aud1 with the name the server was given.
        host.pumpUntil(() -> !joined.isEmpty(), 15_000);
        assertEquals("aud1", joined.get(0).getUuid());
        assertEquals("Audience", joined.get(0).getName());
        // The room context must also list aud1 as a member, not only report it in the event.
        assertNotNull(context.getMember("aud1"));
    }

    @Test
    public void cancelJoinRoomReachesAJoinStillWaitingOnAnEarlierOne() {
        kit.login("host1");
        String room = TestHost.newRoom();
        NERoomService rooms = NERoomKit.getInstance().getRoomService();
        NEJoinRoomParams params = new NEJoinRoomParams(room, "Host", null, "host", null, null, Collections.emptyMap(), null);
        KitSteps.Answer<NERoomContext> first = new KitSteps.Answer<>();
        KitSteps.Answer<NERoomContext> second = new KitSteps.Answer<>();
        // The first join's callback cancels joins of this room before it records its own answer,
        // so the cancel happens while the second join, started right after, is still outstanding.
        rooms.joinRoom(params, new NEJoinRoomOptions(), (code, message, data) -> {
            rooms.cancelJoinRoom(room);
            first.onResult(code, message, data);
        });
        // Same params as the first join, issued before the first has answered.
        rooms.joinRoom(params, new NEJoinRoomOptions(), second);

        // The first join itself must succeed with code 0.
        assertEquals(kit.await(first).message, 0, first.code);
        // Pumps the host, passing 2_000, so that the second join has time to answer; it must still
        // be unanswered afterwards.
        host.pump(2_000);
        assertFalse("the cancelled join answered " + second.code, second.done);
    }
}
