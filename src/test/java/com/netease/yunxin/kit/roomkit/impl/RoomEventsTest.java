package com.netease.yunxin.kit.roomkit.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.netease.yunxin.kit.roomkit.api.NERoomContext;
import com.netease.yunxin.kit.roomkit.api.NERoomMember;
import com.netease.yunxin.kit.roomkit.support.KitSteps;
import com.wh.live.support.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Room events as the server sends them, parsed and applied to the joined room's state. */
@RunWith(RobolectricTestRunner.class)
public class RoomEventsTest {
    private static final String ROOMS = "/scene/apps/live-app-key/v1/rooms/";

    private TestHost host;
    private KitSteps kit;
    private String room;
    private NERoomContext context;

    @Before
    public void setUp() {
        host = new TestHost();
        kit = new KitSteps(host);
        kit.login("host1");
        room = TestHost.newRoom();
        context = kit.join(room, "Host", "host");
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void serverEventsChangeTheRoomState() {
        TestHost.server().rooms().joinRoom(room, "aud1", "Audience", "audience");
        host.pumpUntil(() -> context.getMember("aud1") != null, 15_000);

        TestHost.server().rooms().callAs("host1", "POST", ROOMS + room + "/members/aud1/mute", "{\"chat\":true}");
        TestHost.server().rooms().callAs("host1", "PUT", ROOMS + room + "/properties/topic", "{\"value\":\"news\"}");

        host.pumpUntil(() -> "news".equals(context.getRoomProperties().get("topic")), 15_000);
        NERoomMember audience = context.getMember("aud1");
        assertEquals("Audience", audience.getName());
        assertTrue(audience.isChatBanned());
    }

    /**
     * A sequenced event that never arrived is fetched from the server when the next one shows the
     * gap; events that arrive ahead of their turn wait for it; unknown ones keep their place.
     */
    @Test
    public void missedEventsAreFetchedAndEarlyEventsWaitTheirTurn() throws Exception {
        host.pump(300);
        int sequence = KitSteps.serverSnapshot(room, "host1").get("sequence").getAsInt();
        // A change on the server whose event did not reach this client.
        Object serverRoom = field(TestHost.server().rooms(), "rooms", Map.class).get(room);
        List<JsonObject> serverEvents = field(serverRoom, "events", List.class);
        serverEvents.add(propertyEvent(sequence + 1, "topic", "missed"));
        // The next change reaches it.
        TestHost.server().rooms().joinRoom(room, "aud1", "Audience", "audience");

        host.pumpUntil(() -> context.getMember("aud1") != null, 15_000);
        host.pumpUntil(() -> "missed".equals(context.getRoomProperties().get("topic")), 15_000);

        passthrough(propertyEvent(sequence + 4, "topic", "fourth"));
        host.pump(500);
        assertEquals("missed", context.getRoomProperties().get("topic"));
        passthrough(propertyEvent(sequence + 3, "topic", "third"));
        host.pumpUntil(() -> "fourth".equals(context.getRoomProperties().get("topic")), 15_000);

        // A cmd this client does not know still takes its place in the sequence.
        JsonObject unknown = propertyEvent(sequence + 5, "topic", "unknown");
        unknown.addProperty("cmd", 999);
        passthrough(unknown);
        passthrough(propertyEvent(sequence + 6, "topic", "sixth"));
        host.pumpUntil(() -> "sixth".equals(context.getRoomProperties().get("topic")), 15_000);
    }

    /** A room property event in the server's form. */
    private JsonObject propertyEvent(int sequence, String key, String value) {
        JsonObject property = new JsonObject();
        property.addProperty("value", value);
        property.addProperty("time", System.currentTimeMillis());
        JsonObject properties = new JsonObject();
        properties.add(key, property);
        JsonObject operator = new JsonObject();
        operator.addProperty("userUuid", "host1");
        JsonObject data = new JsonObject();
        data.add("properties", properties);
        data.add("operatorMember", operator);
        JsonObject event = new JsonObject();
        event.addProperty("appKey", "live-app-key");
        event.addProperty("roomUuid", room);
        event.addProperty("cmd", 10);
        event.addProperty("type", "R");
        event.add("data", data);
        event.addProperty("sequence", sequence);
        return event;
    }

    /** Sends the event to this client as the room service does. */
    private void passthrough(JsonObject event) {
        TestHost.server().im().passthrough("roomkit", "host1", event.toString());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name, Class<T> type) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
