/*
 * Drives the room's RTC controller and the preview room through the public API, then checks each
 * result in the library's callbacks and in the RTC engine's own state read from NERtcEx. setUp
 * builds a fresh TestHost and tearDown closes it. Tests that need a joined room first log in as
 * host1 and join a new room through joinAsHost. Asynchronous calls answer through a
 * KitSteps.Answer that kit.await waits on. Listener callbacks are awaited with host.pumpUntil and
 * a timeout in milliseconds.
 */
package com.netease.yunxin.kit.roomkit.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.lava.nertc.sdk.NERtcConstants;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.yunxin.kit.roomkit.api.NEPreviewRoomContext;
import com.netease.yunxin.kit.roomkit.api.NERoomContext;
import com.netease.yunxin.kit.roomkit.api.NERoomKit;
import com.netease.yunxin.kit.roomkit.api.NERoomListenerAdapter;
import com.netease.yunxin.kit.roomkit.api.NERoomRtcBaseController;
import com.netease.yunxin.kit.roomkit.api.NERoomRtcController;
import com.netease.yunxin.kit.roomkit.api.NERoomRtcStatsListener;
import com.netease.yunxin.kit.roomkit.api.model.NERoomCameraPositionType;
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcAudioSendStats;
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcAudioStreamType;
import com.netease.yunxin.kit.roomkit.api.model.NERoomVirtualBackgroundSource;
import com.netease.yunxin.kit.roomkit.api.service.NEPreviewRoomOptions;
import com.netease.yunxin.kit.roomkit.api.service.NEPreviewRoomParams;
import com.netease.yunxin.kit.roomkit.support.KitSteps;
import com.wh.live.support.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The room's RTC controller and the preview room, called as an app calls them. */
@RunWith(RobolectricTestRunner.class)
public class RtcControllerTest {
    /**
     * Recreated for every test in setUp; kit wraps it to log in, join and await answers.
     */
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

    /**
     * Logs in as host1 and joins a room from TestHost.newRoom() with the host role, returning the
     * joined context.
     */
    private NERoomContext joinAsHost() {
        kit.login("host1");
        return kit.join(TestHost.newRoom(), "Host", "host");
    }

    @Test
    public void statsListenerHearsLocalAudioStatsUntilRemoved() {
        NERoomContext context = joinAsHost();
        List<NERoomRtcAudioSendStats> heard = new ArrayList<>();
        List<NERoomRtcAudioSendStats> kept = new ArrayList<>();
        // Kept in a variable so the same instance can be passed to removeRtcStatsListener later.
        // The second listener, kept, is never removed and shows whether reports still arrive.
        NERoomRtcStatsListener listener = heard::add;
        context.addRtcStatsListener(listener);
        context.addRtcStatsListener(kept::add);
        NERoomRtcController rtc = context.getRtcController();
        KitSteps.Answer<Object> joined = new KitSteps.Answer<>();
        // Stats are awaited only after both the channel join and the unmute answered code 0.
        rtc.joinRtcChannel(joined);
        assertEquals(0, kit.await(joined).code);
        KitSteps.Answer<Object> unmuted = new KitSteps.Answer<>();
        rtc.unmuteMyAudio(unmuted);
        assertEquals(0, kit.await(unmuted).code);

        host.pumpUntil(() -> !heard.isEmpty(), 15_000);
        // The first report's first audio layer must carry the main stream type.
        assertEquals(NERoomRtcAudioStreamType.NERtcAudioStreamTypeMain,
                heard.get(0).getAudioLayers().get(0).getStreamType());
        context.removeRtcStatsListener(listener);
        // Counts are taken after removal. Waiting until kept grows proves at least one more report
        // was delivered, and heard staying the same shows the removed listener got none of it.
        int heardBefore = heard.size();
        int keptBefore = kept.size();
        host.pumpUntil(() -> kept.size() > keptBefore, 15_000);
        assertEquals(heardBefore, heard.size());
    }

    @Test
    public void enableMediaPubOnTheRoomsChannelReachesTheEngine() {
        NERoomContext context = joinAsHost();
        // The room's uuid serves as the channel argument, and the outcome is read from NERtcEx
        // rather than from the library.
        int audio = NERtcConstants.MediaPubType.MEDIA_PUB_TYPE_AUDIO;
        assertEquals(0, context.getRtcController().enableMediaPub(context.getRoomUuid(), audio, false));
        assertFalse(NERtcEx.getInstance().isAudioPublished());
        // Turning publishing off and then on again shows the engine flag follows each call.
        assertEquals(0, context.getRtcController().enableMediaPub(context.getRoomUuid(), audio, true));
        assertTrue(NERtcEx.getInstance().isAudioPublished());
    }

    @Test
    public void switchCameraWithPositionReachesTheEngine() {
        NERoomRtcController rtc = joinAsHost().getRtcController();
        // Preview is started before the camera switch and stopped at the end of the test.
        assertEquals(0, rtc.startPreview());
        assertEquals(0, rtc.switchCameraWithPosition(NERoomCameraPositionType.BACK));
        assertEquals(NERtcConstants.CameraPosition.BACK, NERtcEx.getInstance().getCameraPosition());
        rtc.stopPreview();
    }

    @Test
    public void memberJoiningWhileAnotherSharesGetsTheSharer() {
        // The host joins and publishes subVideo on the server before this client joins, so aud1
        // can learn of the share only from the state it receives when joining.
        String room = TestHost.newRoom();
        TestHost.server().rooms().joinRoom(room, "host1", "Host", "host");
        TestHost.server().rooms().callAs("host1", "PUT",
                "/scene/apps/live-app-key/v1/rooms/" + room + "/members/host1/streams/subVideo", "{}");
        kit.login("aud1");
        NERoomContext context = kit.join(room, "Aud", "audience");

        // Checked straight after join, without pumping, so the sharer must already be part of the
        // joined state.
        assertTrue(context.getMember("host1").isSharingScreen());
        assertEquals("host1", context.getRtcController().getScreenSharingUserUuid());
    }

    @Test
    public void previewedRoomStartsAndStopsTheCameraPreview() {
        // Runs without logging in or joining a room, with default params and options.
        KitSteps.Answer<NEPreviewRoomContext> preview = new KitSteps.Answer<>();
        NERoomKit.getInstance().getRoomService()
                .previewRoom(new NEPreviewRoomParams(), new NEPreviewRoomOptions(), preview);
        NERoomRtcBaseController controller = kit.await(preview).data.getPreviewController();
        // A one-element array lets the anonymous listener write a flag that the pumpUntil lambda
        // reads.
        boolean[] virtualBackground = new boolean[1];
        preview.data.addPreviewRoomListener(new NERoomListenerAdapter() {
            @Override
            public void onRtcVirtualBackgroundSourceEnabled(boolean enabled, int reason) {
                virtualBackground[0] = enabled;
            }
        });

        assertEquals(0, controller.startPreview());
        assertTrue(NERtcEx.getInstance().isPreviewOn());
        // The listener callback, not the return code, shows that the virtual background took
        // effect; the test waits up to five seconds for it.
        assertEquals(0, controller.enableVirtualBackground(true,
                new NERoomVirtualBackgroundSource(1, 0xff00ff00, null, 0)));
        host.pumpUntil(() -> virtualBackground[0], 5_000);
        // After stopPreview(true) the engine must report preview off again.
        assertEquals(0, controller.stopPreview(true));
        assertFalse(NERtcEx.getInstance().isPreviewOn());
    }
}
