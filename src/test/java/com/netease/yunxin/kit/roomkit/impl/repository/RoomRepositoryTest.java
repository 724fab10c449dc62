/*
 * Checks how the library's auth service and RoomRepository read the room service's answers,
 * including a refused token. A login whose token does not match the account must fail with the
 * server's code 1027. The snapshot test joins a room and adds aud1 and a topic property on the
 * server. It then fetches the snapshot twice through fetchSnapshot, once with a wrong token and
 * once with host1's, and compares the parsed result with the raw server snapshot.
 */
package com.netease.yunxin.kit.roomkit.impl.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.yunxin.kit.roomkit.api.NERoomKit;
import com.netease.yunxin.kit.roomkit.impl.UserTokenHeadersProvider;
import com.netease.yunxin.kit.roomkit.impl.ValuedAuthorizationProvider;
import com.netease.yunxin.kit.roomkit.impl.model.NEResult;
import com.netease.yunxin.kit.roomkit.impl.model.RoomMember;
import com.netease.yunxin.kit.roomkit.impl.model.RoomSnapshotResult;
import com.netease.yunxin.kit.roomkit.support.KitSteps;
import com.wh.live.support.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** The room service's answers as the library's repositories and auth service read them. */
@RunWith(RobolectricTestRunner.class)
public class RoomRepositoryTest {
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
    public void loginWithWrongTokenGetsTheServersCode() {
        KitSteps.Answer<Object> login = new KitSteps.Answer<>();
        NERoomKit.getInstance().getAuthService().login("host1", "token-host2", login);

        assertEquals(1027, kit.await(login).code);
    }

    @Test
    public void snapshotAnswersTheRoomsState() {
        kit.login("host1");
        String room = TestHost.newRoom();
        kit.join(room, "Host", "host");
        TestHost.server().rooms().joinRoom(room, "aud1", "Audience", "audience");
        TestHost.server().rooms().callAs("host1", "PUT",
                "/scene/apps/live-app-key/v1/rooms/" + room + "/properties/topic", "{\"value\":\"news\"}");

        // The refused fetch still answers an NEResult carrying the code and no data.
        NEResult<RoomSnapshotResult> refused = fetchSnapshot(room, "wrong");
        NEResult<RoomSnapshotResult> answer = fetchSnapshot(room, "token-host1");

        assertEquals(1027, refused.getCode());
        assertNull(refused.getData());
        assertEquals(answer.getMsg(), 0, answer.getCode());
        RoomSnapshotResult snapshot = answer.getData();
        // The parsed sequence must equal the one the server reports in its raw snapshot.
        assertEquals(KitSteps.serverSnapshot(room, "host1").get("sequence").getAsInt(), snapshot.getSequence());
        assertEquals(room, snapshot.getSnapshot().getRoom().getRoomUuid());
        assertEquals("news", snapshot.getSnapshot().getRoom().getProperties().getExtraProperties().get("topic").getValue());
        List<String> members = snapshot.getSnapshot().getMembers().stream()
                .map(m -> m.getUserUuid() + ":" + m.getUserName()).collect(Collectors.toList());
        // The expected order matches the order in which the two members joined.
        assertEquals(List.of("host1:Host", "aud1:Audience"), members);
    }

    @SuppressWarnings("unchecked")
    private NEResult<RoomSnapshotResult> fetchSnapshot(String room, String token) {
        RoomRepository repository = RepositoryCenter.INSTANCE.ofRepo(RoomRepository.class,
                new ValuedAuthorizationProvider("live-app-key",
                        UserTokenHeadersProvider.Companion.buildWith("host1", token, null, false)));
        return (NEResult<RoomSnapshotResult>) kit.awaitSuspend(c -> repository.fetchRoomSnapshot(room, c));
    }
}
