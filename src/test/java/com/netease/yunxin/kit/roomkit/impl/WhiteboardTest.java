/*
 * Drives the whiteboard and annotation controllers of a room host1 joined here, with aud1 joined
 * on the server as a second member. Share changes are checked three ways: the library's member
 * whiteboard callback, the controller's sharing uuid, and the wbSharingUuid property in the server
 * snapshot. The canvas test binds a NEWhiteboardView and reads the JavaScript last evaluated on it
 * through Robolectric's ShadowWebView. The answer helper turns a callback-taking call into its
 * result code.
 */
package com.netease.yunxin.kit.roomkit.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.yunxin.kit.roomkit.api.NECallback;
import com.netease.yunxin.kit.roomkit.api.NERoomContext;
import com.netease.yunxin.kit.roomkit.api.NERoomListenerAdapter;
import com.netease.yunxin.kit.roomkit.api.NERoomMember;
import com.netease.yunxin.kit.roomkit.api.NERoomWhiteboardController;
import com.netease.yunxin.kit.roomkit.api.view.NEWhiteboardView;
import com.netease.yunxin.kit.roomkit.support.KitSteps;
import com.wh.live.support.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kotlin.Unit;

/** The whiteboard and annotation of a room its host opened, as an app drives them. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardTest {
    private static final String ROOMS = "/scene/apps/live-app-key/v1/rooms/";

    private TestHost host;
    private KitSteps kit;
    private String room;
    private NERoomContext context;
    private NERoomWhiteboardController whiteboard;

    @Before
    public void setUp() {
        host = new TestHost();
        kit = new KitSteps(host);
        kit.login("host1");
        room = TestHost.newRoom();
        context = kit.join(room, "Host", "host");
        whiteboard = context.getWhiteboardController();
        TestHost.server().rooms().joinRoom(room, "aud1", "Audience", "audience");
        // setUp waits until aud1 appears in the local member list, so no test starts before that
        // event arrived.
        host.pumpUntil(() -> context.getMember("aud1") != null, 15_000);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The code the call answers. */
    private int answer(Consumer<NECallback<Unit>> call) {
        // Taking the call as a Consumer lets method references such as
        // whiteboard::startWhiteboardShare fit. The helper blocks in kit.await and returns only
        // the code.
        KitSteps.Answer<Unit> answer = new KitSteps.Answer<>();
        call.accept(answer);
        return kit.await(answer).code;
    }

    @Test
    public void startingAndStoppingAShareReachTheMembers() {
        List<String> states = new ArrayList<>();
        context.addRoomListener(new NERoomListenerAdapter() {
            @Override
            public void onMemberWhiteboardStateChanged(NERoomMember member, boolean isSharing, NERoomMember operateBy) {
                states.add(member.getUuid() + ":" + isSharing);
            }
        });

        assertEquals(0, answer(whiteboard::startWhiteboardShare));
        host.pumpUntil(() -> states.contains("host1:true"), 15_000);
        assertEquals("host1", whiteboard.getWhiteboardSharingUserUuid());
        // The share is also visible to aud1 in the server's room properties, under
        // wbSharingUuid.value.
        assertEquals("host1", KitSteps.serverSnapshot(room, "aud1").getAsJsonObject("snapshot")
                .getAsJsonObject("room").getAsJsonObject("properties").getAsJsonObject("wbSharingUuid")
                .get("value").getAsString());

        assertEquals(0, answer(whiteboard::stopWhiteboardShare));
        host.pumpUntil(() -> states.contains("host1:false"), 15_000);
        // Once the share stops, the sharing uuid goes back to null.
        assertNull(whiteboard.getWhiteboardSharingUserUuid());
    }

    @Test
    public void hostStopsAnotherMembersShareAndStoppingNoShareFails() {
        // aud1 starts a share by setting the property directly on the server; the host then stops
        // it by uuid.
        TestHost.server().rooms().callAs("aud1", "PUT", ROOMS + room + "/properties/wbSharingUuid",
                "{\"value\":\"aud1\"}");
        host.pumpUntil(() -> "aud1".equals(whiteboard.getWhiteboardSharingUserUuid()), 15_000);

        assertEquals(0, answer(cb -> whiteboard.stopMemberWhiteboardShare("aud1", cb)));
        host.pumpUntil(() -> whiteboard.getWhiteboardSharingUserUuid() == null, 15_000);

        // With no share left, stopping the host's own share must answer a non-zero code.
        assertNotEquals(0, answer(whiteboard::stopWhiteboardShare));
    }

    @Test
    public void canvasSetUpOnAViewBindsItAndTakesDrawing() throws Exception {
        NEWhiteboardView view = new NEWhiteboardView(host.app);
        // A blank page is loaded before setup. The shadow keeps the last JavaScript string
        // evaluated on the view.
        view.loadUrl("about:blank");
        ShadowWebView page = Shadows.shadowOf(view);
        String channel = KitSteps.serverSnapshot(room, "host1").getAsJsonObject("snapshot").getAsJsonObject("room")
                .getAsJsonObject("properties").getAsJsonObject("whiteboard").get("channelName").getAsString();

        // Setup must send a login action that carries the room's whiteboard channel name, read
        // from the server snapshot. The script itself is the failure text of the first check.
        assertEquals(0, whiteboard.setupWhiteboardCanvas(view));
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript()
                .contains("\"action\":\"login\""));
        assertTrue(page.getLastEvaluatedJavascript().contains("\"channelName\":\"" + channel + "\""));

        assertEquals(0, whiteboard.setEnableDraw(true));
        // The enableDraw action is matched as exact JSON, so field order and spacing in the sent
        // script matter.
        assertTrue(page.getLastEvaluatedJavascript().contains("{\"action\":\"enableDraw\",\"params\":{\"enable\":true}}"));
    }

    @Test
    public void annotationIsSupportedInARoomWithItsChannel() {
        // Annotation reports itself as supported in a joined room.
        assertTrue(context.getAnnotationController().isSupported());
    }
}
