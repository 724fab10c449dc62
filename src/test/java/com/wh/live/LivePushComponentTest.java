package com.wh.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.wh.live.support.TestHost;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The host's jobs, called on LivePushComponent as the JS host calls them. */
@RunWith(RobolectricTestRunner.class)
public class LivePushComponentTest {
    private TestHost host;
    private LivePushComponent push;
    private String room;

    @Before
    public void setUp() {
        host = new TestHost();
        push = new LivePushComponent(host.page, new AbsVContainer(), new AbsComponentData());
        push.getHostView();
        room = TestHost.newRoom();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private boolean ok(JSONObject result) {
        return result.getBooleanValue("code");
    }

    /** Logs in as host1 and joins a new room as its host. */
    private void joinAsHost() {
        TestHost.Result login = host.result();
        push.login("host1", "token-host1", login);
        assertTrue(login.await().toJSONString(), ok(login.await()));
        TestHost.Result join = host.result();
        push.joinRoom(room, "Host", "avatar", join);
        assertTrue(join.await().toJSONString(), ok(join.await()));
    }

    @Test
    public void loginWithWrongTokenIsRefused() {
        TestHost.Result login = host.result();
        push.login("host1", "wrong", login);

        assertFalse(ok(login.await()));
    }

    @Test
    public void hostJoinsAndAudienceJoiningReachesJs() {
        joinAsHost();

        TestHost.server().rooms().joinRoom(room, "aud1", "Audience", "audience");

        TestHost.Event joined = host.awaitEvent("onMemberJoinRoom");
        assertTrue(joined.toString(), JSONObject.toJSONString(joined.params).contains("\"uuid\":\"aud1\""));
    }
}
