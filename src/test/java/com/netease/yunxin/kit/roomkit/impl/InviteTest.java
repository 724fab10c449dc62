/*
 * Robolectric tests of SIP and in-app invites as the inviting host sees them, plus one room
 * created with a seat count. setUp logs in host1 and picks a fresh room name. joinAsHost joins the
 * room and registers a listener that records each invite state change as "uuid:state" in a
 * CopyOnWriteArrayList. Each invite test calls someone and waits for WAITING_CALL, then ends the
 * invite by a cancel or by the invitee's rejection and waits for that end state. It then checks
 * that the inviting list is empty and that the invitee is not a member.
 */
package com.netease.yunxin.kit.roomkit.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.yunxin.kit.roomkit.api.NERoomContext;
import com.netease.yunxin.kit.roomkit.api.NERoomKit;
import com.netease.yunxin.kit.roomkit.api.NERoomListenerAdapter;
import com.netease.yunxin.kit.roomkit.api.NERoomMember;
import com.netease.yunxin.kit.roomkit.api.NERoomProfile;
import com.netease.yunxin.kit.roomkit.api.service.NECreateRoomOptions;
import com.netease.yunxin.kit.roomkit.api.service.NECreateRoomParams;
import com.netease.yunxin.kit.roomkit.api.service.NESeatInfo;
import com.netease.yunxin.kit.roomkit.api.service.NESeatInitParams;
import com.netease.yunxin.kit.roomkit.impl.model.NERoomMemberInviteState;
import com.netease.yunxin.kit.roomkit.support.KitSteps;
import com.netease.yunxin.kit.roomkit.support.KitSteps.Answer;
import com.wh.live.support.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

/** SIP and app invites as the inviting host sees them, and a room created with its seat count. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    private TestHost host;
    private KitSteps kit;
    private String room;
    private NERoomContext context;
    /** The invite states the host's listener heard, as "uuid:state". */
    private final List<String> states = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        host = new TestHost();
        kit = new KitSteps(host);
        kit.login("host1");
        room = TestHost.newRoom();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void joinAsHost() {
        context = kit.join(room, "Host", "host");
        context.addRoomListener(new NERoomListenerAdapter() {
            @Override
            public void onMemberSIPInviteStateChanged(NERoomMember member, NERoomMember operateBy) {
                // Both listener methods record in the same form, so awaitState matches a state
                // whichever kind of invite produced it.
                states.add(member.getUuid() + ":" + member.getInviteState());
            }

            @Override
            public void onMemberAppInviteStateChanged(NERoomMember member, NERoomMember operateBy) {
                states.add(member.getUuid() + ":" + member.getInviteState());
            }
        });
    }

    /**
     * Waits for the answer, then asserts code 0, showing the answer's message on failure.
     */
    private void assertOk(Answer<?> answer) {
        kit.await(answer);
        assertEquals(answer.message, 0, answer.code);
    }

    private void awaitState(String state) {
        // Pumps the host until the exact "uuid:state" string has been recorded, passing 15_000 as
        // the bound.
        host.pumpUntil(() -> states.contains(state), 15_000);
    }

    @Test
    public void sipCallIsSeenByTheInviterAndCancelEndsIt() {
        joinAsHost();
        Answer<Unit> call = new Answer<>();
        context.getSipController().callByUserUuid("aud1", call);
        assertOk(call);

        // The call's own answer is checked first; the WAITING_CALL state arrives later as an event
        // and is awaited.
        awaitState("aud1:" + NERoomMemberInviteState.WAITING_CALL);
        // While the call waits, the invitee heads the context's SIP inviting list.
        assertEquals("aud1", context.getInSIPInvitingMembers().get(0).getUuid());

        Answer<Unit> cancel = new Answer<>();
        context.getSipController().cancelCall("aud1", cancel);
        assertOk(cancel);
        awaitState("aud1:" + NERoomMemberInviteState.CANCELED);
        assertEquals(0, context.getInSIPInvitingMembers().size());
        // After the cancel, the room context no longer knows aud1 as a member.
        assertNull(context.getMember("aud1"));
    }

    @Test
    public void appInviteIsSeenByTheInviterAndCancelEndsIt() {
        joinAsHost();
        Answer<Unit> call = new Answer<>();
        context.getAppInviteController().callByUserUuid("aud2", call);
        assertOk(call);

        awaitState("aud2:" + NERoomMemberInviteState.WAITING_CALL);
        // App invites use their own list, separate from the SIP one.
        assertEquals("aud2", context.getInAppInvitingMembers().get(0).getUuid());

        Answer<Unit> cancel = new Answer<>();
        context.getAppInviteController().cancelCall("aud2", cancel);
        assertOk(cancel);
        awaitState("aud2:" + NERoomMemberInviteState.CANCELED);
        assertEquals(0, context.getInAppInvitingMembers().size());
        assertNull(context.getMember("aud2"));
    }

    @Test
    public void inviteeWhoRejectsLeavesTheList() {
        joinAsHost();
        Answer<Unit> call = new Answer<>();
        context.getAppInviteController().callByUserUuid("aud3", call);
        assertOk(call);
        awaitState("aud3:" + NERoomMemberInviteState.WAITING_CALL);

        // aud3 rejects on the server side with no body, so the host learns of it only through
        // events.
        TestHost.server().rooms().callAs("aud3", "POST", "/scene/apps/v1/" + room + "/reject-invitation", null);

        awaitState("aud3:" + NERoomMemberInviteState.REJECTED);
        assertEquals(0, context.getInAppInvitingMembers().size());
        assertNull(context.getMember("aud3"));
    }

    @Test
    public void roomCreatedWithThreeSeatsHasThree() {
        Answer<Unit> create = new Answer<>();
        // The seat count of 3 travels in NESeatInitParams when the room is created, before the
        // host joins it.
        NERoomKit.getInstance().getRoomService().createRoom(
                new NECreateRoomParams(room, "Seats", null, 0, null, new NESeatInitParams(3),
                        Collections.emptyMap(), NERoomProfile.COMMUNICATION, null),
                new NECreateRoomOptions(false, false, true, false, false, false), create);
        assertOk(create);
        context = kit.join(room, "Host", "host");

        Answer<NESeatInfo> info = new Answer<>();
        context.getSeatController().getSeatInfo(info);
        assertOk(info);
        // The seat info must list exactly the 3 items asked for at creation.
        assertEquals(3, info.data.getSeatItems().size());
    }
}
