/*
 * Part of the server stand-in (see StubServer): the room service that the room library's Retrofit
 * interfaces call. Rooms, members, seats, bans, blacklist, live state and the waiting room live in
 * memory; every change goes to the room's members as a room event through the IM relay.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves the room service's endpoints under /scene/apps/. Each request names the app key in its
 * path (setting server.appKey, default the plug-in's "live-app-key") and the caller in the headers
 * "user" and "token" (plus "agentUser" and "agentToken" when acting for another), checked against
 * the accounts; a refused request gets an error result: code 402 (no credentials or a wrong app
 * key) or 1027 (a wrong token). Answers are {"code", "msg", "requestId", "ts", "cost", "data"}.
 */
public final class RoomService {
    static final String PREFIX = "/scene/apps/";
    /** The sender the room events come from in the IM relay. */
    static final String SERVICE_ACCOUNT = "roomkit";

    static final int UNAUTHORIZED = 402;
    static final int INCORRECT_TOKEN = 1027;
    static final int BAD_REQUEST = 400;
    static final int FORBIDDEN = 403;
    static final int NOT_FOUND = 404;
    static final int ROOM_NOT_EXISTS = 1004;
    static final int ROOM_LOCKED = 1019;
    static final int BAD_PASSWORD = 1020;
    static final int MEMBER_NOT_EXISTS = 1021;
    static final int IN_BLACKLIST = 1022;
    static final int WAITING_MEMBER_NOT_EXISTS = 602003;

    /** An error answer: the code and message of the result. */
    static final class RoomError extends RuntimeException {
        final int code;

        RoomError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request as a handler sees it. */
    static final class Call {
        final String method;
        /** The acting user, already checked. */
        final String account;
        final Map<String, String> vars;
        final Map<String, String> query;
        final JsonObject body;
        final String deviceId;
        /** The caller's token as sent (null when a test acts as the account). */
        final String token;

        Call(String method, String account, String token, Map<String, String> vars, Map<String, String> query,
             JsonObject body, String deviceId) {
            this.method = method;
            this.account = account;
            this.token = token;
            this.vars = vars;
            this.query = query;
            this.body = body;
            this.deviceId = deviceId;
        }

        String var(String name) {
            return vars.get(name);
        }

        String query(String name) {
            return query.get(name);
        }

        String string(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        Boolean bool(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsBoolean();
        }

        Integer integer(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsInt();
        }
    }

    interface Handler {
        /** Returns the result's data (null for none), or throws RoomError. */
        JsonElement handle(Call call);
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }

        /** The path variables when the segments fit the pattern, else null. */
        Map<String, String> match(String[] segments) {
            if (segments.length != pattern.length) {
                return null;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < pattern.length; i++) {
                String p = pattern[i];
                if (p.startsWith("{")) {
                    vars.put(p.substring(1, p.length() - 1), segments[i]);
                } else if (!p.equals(segments[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    private final Accounts accounts;
    private final ImRelay im;
    final String appKey = System.getProperty("server.appKey", "live-app-key");
    final Gson gson = new GsonBuilder().serializeNulls().create();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Rooms by archive id, ended ones too (their records stay readable). */
    final Map<String, Room> archives = new LinkedHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    final RoomApi roomApi;
    private long ids = 100000;
    private long requests;
    private long lastSeatChange;

    RoomService(Accounts accounts, ImRelay im) {
        this.accounts = accounts;
        this.im = im;
        roomApi = new RoomApi(this);
        new SeatApi(this);
        new LiveApi(this);
        new RoomWaiting.Api(this);
        im.onPresence(this::chatroomPresence);
    }

    void register(HttpServer http) {
        http.createContext(PREFIX, this::serve);
    }

    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    // region HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            String[] raw = rawPath.substring(PREFIX.length()).split("/");
            String[] segments = new String[raw.length];
            for (int i = 0; i < raw.length; i++) {
                segments[i] = URLDecoder.decode(raw[i], StandardCharsets.UTF_8);
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Headers h = exchange.getRequestHeaders();
            Map<String, String> headers = new HashMap<>();
            for (String name : new String[] {"user", "token", "agentUser", "agentToken", "deviceId"}) {
                String value = h.getFirst(name);
                if (value != null) {
                    headers.put(name, value);
                }
            }
            Answer answer = dispatch(exchange.getRequestMethod(), segments, query, body, headers, null);
            byte[] bytes = answer.json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(answer.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static final class Answer {
        final int status;
        final String json;

        Answer(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    /**
     * Finds the endpoint, checks the caller (unless asAccount names it already) and runs the
     * handler under the service's lock.
     */
    private Answer dispatch(String method, String[] segments, Map<String, String> query, String body,
                            Map<String, String> headers, String asAccount) {
        long start = System.currentTimeMillis();
        String requestId;
        synchronized (this) {
            requestId = Long.toString(++requests);
        }
        Route route = null;
        Map<String, String> vars = null;
        boolean pathKnown = false;
        for (Route r : routes) {
            Map<String, String> m = r.match(segments);
            if (m != null) {
                pathKnown = true;
                if (r.method.equals(method)) {
                    route = r;
                    vars = m;
                    break;
                }
            }
        }
        if (route == null) {
            int status = pathKnown ? 405 : 404;
            return new Answer(status, error(status, pathKnown ? "method not allowed" : "no such endpoint", requestId));
        }
        try {
            String account = asAccount != null ? asAccount : authenticate(vars, headers);
            JsonObject json = body == null || body.isBlank() ? new JsonObject() : parseBody(body);
            Call call = new Call(method, account, headers.get("token"), vars, query, json, headers.get("deviceId"));
            JsonElement data;
            synchronized (this) {
                data = route.handler.handle(call);
            }
            JsonObject result = new JsonObject();
            result.addProperty("code", 0);
            result.addProperty("msg", "success");
            result.addProperty("requestId", requestId);
            result.addProperty("ts", System.currentTimeMillis());
            result.addProperty("cost", (System.currentTimeMillis() - start) + "ms");
            result.add("data", data == null ? JsonNull.INSTANCE : data);
            return new Answer(200, gson.toJson(result));
        } catch (RoomError e) {
            return new Answer(200, error(e.code, e.getMessage(), requestId));
        } catch (RuntimeException e) {
            return new Answer(200, error(BAD_REQUEST, "bad request: " + e, requestId));
        }
    }

    private static JsonObject parseBody(String body) {
        JsonElement e = JsonParser.parseString(body);
        if (e.isJsonObject()) {
            return e.getAsJsonObject();
        }
        throw new RoomError(BAD_REQUEST, "body is not a JSON object");
    }

    private String error(int code, String msg, String requestId) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.addProperty("requestId", requestId);
        result.addProperty("ts", System.currentTimeMillis());
        return gson.toJson(result);
    }

    /** Checks the app key in the path (where the endpoint has one) and the caller's headers. */
    private String authenticate(Map<String, String> vars, Map<String, String> headers) {
        if (vars.containsKey("ak") && !appKey.equals(vars.get("ak"))) {
            throw new RoomError(UNAUTHORIZED, "invalid app key");
        }
        String user = headers.get("user");
        String token = headers.get("token");
        if (user == null || user.isEmpty() || token == null || token.isEmpty()) {
            throw new RoomError(UNAUTHORIZED, "unauthorized");
        }
        if (!accounts.check(user, token)) {
            throw new RoomError(INCORRECT_TOKEN, "incorrect token");
        }
        String agentUser = headers.get("agentUser");
        if (agentUser != null && !accounts.check(agentUser, headers.get("agentToken"))) {
            throw new RoomError(INCORRECT_TOKEN, "incorrect agent token");
        }
        return user;
    }

    // endregion

    // region helpers for the handlers

    synchronized String nextId() {
        return Long.toString(++ids);
    }

    boolean accountExists(String account) {
        return accounts.exists(account);
    }

    Room room(String roomUuid) {
        Room room = rooms.get(roomUuid);
        if (room == null) {
            throw new RoomError(ROOM_NOT_EXISTS, "room not exists");
        }
        return room;
    }

    /** The caller as a joined member of the room. */
    RoomMember member(Room room, String account) {
        RoomMember m = room.joinedMember(account);
        if (m == null) {
            throw new RoomError(MEMBER_NOT_EXISTS, "member not in room");
        }
        return m;
    }

    /** The caller as a host or cohost of the room. */
    RoomMember manager(Room room, String account) {
        RoomMember m = member(room, account);
        if (!m.isManager()) {
            throw new RoomError(FORBIDDEN, "no permission");
        }
        return m;
    }

    static RoomError badRequest(String msg) {
        return new RoomError(BAD_REQUEST, msg);
    }

    /** The accounts in the room's chatroom, as the IM relay has them. */
    Collection<String> chatroomMembers(Room room) {
        if (room.chatroomId == null) {
            return Collections.emptyList();
        }
        List<String> list = im.chatroomMembers(room.chatroomId);
        return list == null ? Collections.emptyList() : list;
    }

    void kickFromChatroom(Room room, String account) {
        if (room.chatroomId != null) {
            im.kickFromChatroom(room.chatroomId, account);
        }
    }

    void chatroomMessage(Room room, String fromAccount, JsonObject event) {
        im.chatroomCustomMessage(room.chatroomId, fromAccount, gson.toJson(event));
    }

    /** The relay saw the account enter or exit a chatroom: a member of its room goes in or out (34, 35). */
    synchronized void chatroomPresence(String chatroomId, String account, boolean in) {
        for (Room room : rooms.values()) {
            RoomMember m = chatroomId.equals(room.chatroomId) ? room.joinedMember(account) : null;
            if (m != null) {
                JsonArray members = new JsonArray();
                members.add(m.info());
                JsonObject data = new JsonObject();
                data.add("members", members);
                data.add("operatorMember", m.info());
                event(room, in ? 34 : 35, data);
            }
        }
    }

    /** Bans (or lifts the ban of) the chatroom's chat for all but the room's host and cohosts. */
    void banChat(Room room, boolean banned) {
        if (room.chatroomId != null) {
            List<String> managers = new ArrayList<>();
            room.members(m -> m.isJoined() && m.isManager()).forEach(m -> managers.add(m.userUuid));
            im.banChat(room.chatroomId, banned ? managers : null);
        }
    }

    /** Bans the member's chat in the room's chatroom until then (ms); 0 lifts the ban. */
    void banMemberChat(Room room, String account, long until) {
        if (room.chatroomId != null) {
            im.banMemberChat(room.chatroomId, account, until);
        }
    }

    /** The messages of the room's chatroom, oldest first. */
    List<ImRelay.Msg> chatroomHistory(Room room) {
        return room.chatroomId == null ? new ArrayList<>() : im.chatroomHistory(room.chatroomId);
    }

    void recallChatroomMessage(Room room, String operator, String msgUuid) {
        im.recallChatroomMessage(room.chatroomId, operator, msgUuid);
    }

    private JsonObject envelope(Room room, int cmd, String type, JsonObject data) {
        JsonObject event = new JsonObject();
        event.addProperty("appKey", appKey);
        event.addProperty("roomUuid", room == null ? null : room.roomUuid);
        event.addProperty("cmd", cmd);
        event.addProperty("type", type);
        event.add("data", data);
        return event;
    }

    /**
     * A change of the room: numbered next in the room's sequence, kept for the incremental fetch
     * and sent to every joined member and to alsoTo (e.g. a member who just left).
     */
    JsonObject event(Room room, int cmd, JsonObject data, String... alsoTo) {
        JsonObject event = envelope(room, cmd, "R", data);
        event.addProperty("sequence", room.sequence() + 1);
        room.events.add(event);
        Set<String> to = new LinkedHashSet<>();
        for (RoomMember m : room.joined()) {
            to.add(m.userUuid);
        }
        Collections.addAll(to, alsoTo);
        deliver(event, to);
        return event;
    }

    /** A message outside the room's sequence, sent to the given accounts. */
    JsonObject message(Room room, int cmd, JsonObject data, Collection<String> to) {
        JsonObject event = envelope(room, cmd, "RM", data);
        deliver(event, to);
        return event;
    }

    /** The uuids of the room's joined members. */
    static List<String> joinedUuids(Room room) {
        List<String> list = new ArrayList<>();
        for (RoomMember m : room.joined()) {
            list.add(m.userUuid);
        }
        return list;
    }

    /** A seat list change: timestamps only grow, so no older list replaces a newer one. */
    long seatChangeTimestamp() {
        long now = System.currentTimeMillis();
        lastSeatChange = Math.max(now, lastSeatChange + 1);
        return lastSeatChange;
    }

    JsonObject seatListMessage(Room room) {
        JsonObject data = new JsonObject();
        data.addProperty("uuid", room.roomUuid);
        data.add("seatList", room.seats.itemsJson());
        JsonObject event = envelope(room, 120, "RM", data);
        event.addProperty("timestamp", seatChangeTimestamp());
        deliver(event, joinedUuids(room));
        return event;
    }

    private void deliver(JsonObject event, Collection<String> to) {
        String body = gson.toJson(event);
        for (String account : to) {
            im.passthrough(SERVICE_ACCOUNT, account, body);
        }
    }

    /** A custom message (message channel) from fromAccount, as the library reads it. */
    JsonObject customMessage(Room room, RoomMember from, String fromAccount, int commandId, String data) {
        JsonObject payload = new JsonObject();
        payload.addProperty("message", data);
        payload.addProperty("fromUserUuid", fromAccount);
        if (from != null) {
            payload.add("operatorMember", from.info());
        } else {
            JsonObject operator = new JsonObject();
            operator.addProperty("userUuid", fromAccount);
            payload.add("operatorMember", operator);
        }
        return envelope(room, commandId, "RM", payload);
    }

    void sendTo(JsonObject event, Collection<String> to) {
        deliver(event, to);
    }

    // endregion

    // region acting as a second user (for tests: only one account can log in per test JVM)

    /**
     * Calls the endpoint method + path (such as "POST", "/scene/apps/KEY/v2/rooms/r1/entry") as
     * account, without its token, and returns the JSON result.
     */
    public String callAs(String account, String method, String path, String jsonBody) {
        String rest = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        String query = null;
        int q = rest.indexOf('?');
        if (q >= 0) {
            query = rest.substring(q + 1);
            rest = rest.substring(0, q);
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("deviceId", "device-" + account);
        return dispatch(method, rest.split("/"), parseQuery(query), jsonBody, headers, account).json;
    }

    /** Joins the room as account with the role (a host creates it when it does not exist). */
    public String joinRoom(String roomUuid, String account, String userName, String role) {
        JsonObject body = new JsonObject();
        body.addProperty("userName", userName);
        body.addProperty("role", role);
        return callAs(account, "POST", PREFIX + appKey + "/v2/rooms/" + roomUuid + "/entry", gson.toJson(body));
    }

    /** Leaves the room as account. */
    public String leaveRoom(String roomUuid, String account) {
        return callAs(account, "DELETE", PREFIX + appKey + "/v1/rooms/" + roomUuid + "/members/" + account
                + "?toBlacklist=false", null);
    }

    /** Asks for a seat as account (any free seat). */
    public String submitSeatRequest(String roomUuid, String account) {
        JsonObject body = new JsonObject();
        body.addProperty("action", 1);
        return callAs(account, "POST", PREFIX + appKey + "/v1/rooms/" + roomUuid + "/seat/user/action",
                gson.toJson(body));
    }

    /** Sends a custom message (commandId, data) from account to every other member of the room. */
    public String sendRoomEvent(String roomUuid, String account, int commandId, String data) {
        JsonObject body = new JsonObject();
        body.addProperty("commandId", commandId);
        body.addProperty("data", data);
        return callAs(account, "POST", PREFIX + appKey + "/v1/rooms/" + roomUuid + "/send", gson.toJson(body));
    }

    // endregion
}
