/* Part of the server stand-in (see StubServer): the room service's live stream endpoints. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.RoomService.Call;
import server.RoomService.RoomError;

/**
 * A room's live stream, kept in the room property "live": {state, title, liveLayout, password,
 * userUuidList, extensionConfig, ext}, state 1 while live and 2 once ended. Each change goes to
 * the members as a room property update (cmd 10).
 */
final class LiveApi {
    static final int STARTED = 1;
    static final int ENDED = 2;

    private final RoomService service;

    LiveApi(RoomService service) {
        this.service = service;
        String live = "{ak}/v1/rooms/{r}/live";
        service.route("POST", live, c -> change(c, true));
        service.route("PATCH", live, c -> change(c, false));
        service.route("DELETE", live, this::stop);
    }

    private static boolean isLive(JsonObject live) {
        return live != null && live.get("state").getAsInt() == STARTED;
    }

    /** Starts the live stream, or (start false) changes the running one. */
    private JsonElement change(Call c, boolean start) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.manager(room, c.account);
        if (!room.has("live")) {
            throw new RoomError(RoomService.FORBIDDEN, "live unsupported");
        }
        JsonObject current = room.properties.get("live");
        if (start == isLive(current)) {
            throw new RoomError(RoomService.FORBIDDEN, start ? "live already started" : "live not started");
        }
        JsonArray users = c.body.getAsJsonArray("userUuidList");
        if (users == null) {
            throw RoomService.badRequest("userUuidList is required");
        }
        for (JsonElement user : users) {
            service.member(room, user.getAsString());
        }
        JsonObject live = new JsonObject();
        live.addProperty("state", STARTED);
        live.addProperty("title", c.string("title"));
        live.addProperty("liveLayout", c.integer("liveLayout"));
        live.addProperty("password", c.string("password"));
        live.add("userUuidList", users.deepCopy());
        live.addProperty("extensionConfig", c.string("extensionConfig"));
        live.addProperty("ext", c.string("ext"));
        publish(room, live, operator);
        return live.deepCopy();
    }

    private JsonElement stop(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.manager(room, c.account);
        JsonObject current = room.properties.get("live");
        if (!isLive(current)) {
            throw new RoomError(RoomService.FORBIDDEN, "live not started");
        }
        JsonObject live = current.deepCopy();
        live.addProperty("state", ENDED);
        publish(room, live, operator);
        return null;
    }

    private void publish(Room room, JsonObject live, RoomMember operator) {
        room.properties.put("live", live);
        JsonObject properties = new JsonObject();
        properties.add("live", live.deepCopy());
        JsonObject data = new JsonObject();
        data.add("properties", properties);
        data.add("operatorMember", operator.info());
        service.event(room, 10, data);
    }
}
