/* Part of the server stand-in (see StubServer): the waiting room of a room in the room service. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.RoomService.Call;
import server.RoomService.RoomError;

/**
 * A room's waiting room: while it is enabled, members other than hosts and cohosts wait here on
 * joining until a host admits them.
 */
final class RoomWaiting {
    /** A waiting user's status, as the library reads it: waiting, admitted, gone. */
    static final int WAITING = 1;
    static final int ADMITTED = 2;

    static final class Waiter {
        final String userUuid;
        String userName;
        String userIcon;
        final long joinTime = System.currentTimeMillis();
        String deviceId;
        int status = WAITING;
        String reason;

        Waiter(String userUuid) {
            this.userUuid = userUuid;
        }

        /** The form the waiting room events carry (WaitingRoomMemberInfo). */
        JsonObject info() {
            JsonObject o = new JsonObject();
            o.addProperty("userUuid", userUuid);
            o.addProperty("userName", userName);
            o.addProperty("userIcon", userIcon);
            o.addProperty("joinTime", joinTime);
            o.addProperty("deviceId", deviceId);
            return o;
        }
    }

    boolean enabled;
    final Map<String, Waiter> members = new LinkedHashMap<>();
    /** Admitted users, each let in by its next join. */
    final Set<String> admitted = new LinkedHashSet<>();
    /** Users admitted for good (admitted with autoAdmit): they skip the waiting room. */
    final Set<String> autoAdmitted = new LinkedHashSet<>();
    /** Users expelled with a ban: they may not wait again. */
    final Set<String> banned = new LinkedHashSet<>();
    /** Counts the waiting room's changes; each event carries it. */
    long opNum;
    /** The rtcUid each user was handed on joining into the waiting room; its join once admitted keeps it. */
    final Map<String, String> rtcUids = new LinkedHashMap<>();

    /** The waiting room's endpoints. */
    static final class Api {
        private final RoomService service;

        Api(RoomService service) {
            this.service = service;
            String room = "{ak}/v1/rooms/{r}";
            service.route("GET", room + "/waiting-room-members", this::memberList);
            service.route("PATCH", room + "/waiting-room/remove-all", this::expelAll);
            service.route("PATCH", room + "/waiting-room/permit-all", this::admitAll);
            service.route("PATCH", room + "/waiting-room-member-name", this::changeName);
            service.route("PATCH", room + "/waiting-room/permit", this::admit);
            service.route("PATCH", room + "/remove-from-waiting-room", this::expel);
            service.route("PATCH", room + "/move-to-waiting-room", this::moveIn);
            service.route("PATCH", room + "/open-waiting-room", c -> enable(c, true));
            service.route("PATCH", room + "/close-waiting-room", c -> enable(c, false));
            service.route("GET", room + "/host-cohost-list", this::managerList);
            service.route("GET", room + "/sync-waiting-room", this::myState);
        }

        /** Managers and the given waiters get a waiting room message. */
        private static void message(RoomService service, Room room, int cmd, JsonObject data, Iterable<String> waiters) {
            List<String> to = new ArrayList<>();
            for (RoomMember m : room.joined()) {
                if (m.isManager()) {
                    to.add(m.userUuid);
                }
            }
            for (String w : waiters) {
                if (!to.contains(w)) {
                    to.add(w);
                }
            }
            service.message(room, cmd, data, to);
        }

        private static JsonObject countData(RoomWaiting waiting, String reason, Waiter w) {
            JsonObject data = new JsonObject();
            data.addProperty("opNum", ++waiting.opNum);
            data.addProperty("reason", reason);
            data.addProperty("total", waiting.members.size());
            data.add("member", w.info());
            return data;
        }

        /** The join of a user who must wait: it is told it is in the waiting room. */
        static JsonElement enter(RoomService service, Room room, Call c, boolean v2) {
            RoomWaiting waiting = room.waiting;
            if (waiting.banned.contains(c.account)) {
                throw new RoomError(RoomService.FORBIDDEN, "expelled from the waiting room");
            }
            String userName = c.string("userName");
            Waiter w = waiting.members.computeIfAbsent(c.account, Waiter::new);
            w.userName = userName == null ? c.account : userName;
            w.userIcon = c.string("userIcon");
            w.deviceId = c.deviceId;
            w.status = WAITING;
            w.reason = "NORMAL";
            message(service, room, 401, countData(waiting, "NORMAL", w), List.of(c.account));

            RoomMember shown = new RoomMember(c.account, waiting.rtcUids.computeIfAbsent(c.account, a -> service.nextId()));
            shown.userName = w.userName;
            shown.userIcon = w.userIcon;
            shown.role = c.string("role");
            shown.ext = c.string("ext");
            shown.inWaitingRoom = true;
            JsonObject result = new JsonObject();
            result.add("member", shown.toJson(false, service.appKey));
            result.add("room", room.detail());
            if (v2) {
                result.addProperty("sequence", room.sequence());
                result.add("members", new JsonArray());
            }
            return result;
        }

        /** Tells the waiters that the room's hosts and cohosts changed. */
        static void managersChanged(RoomService service, Room room) {
            if (room.waiting.members.isEmpty()) {
                return;
            }
            JsonObject data = new JsonObject();
            data.add("hosts", managers(room));
            service.message(room, 406, data, new ArrayList<>(room.waiting.members.keySet()));
        }

        /** A waiter leaves the waiting room by itself. */
        static void leave(RoomService service, Room room, String account) {
            Waiter w = room.waiting.members.remove(account);
            if (w != null) {
                message(service, room, 402, countData(room.waiting, "NORMAL", w), List.of(account));
            }
        }

        private static JsonArray managers(Room room) {
            JsonArray list = new JsonArray();
            for (RoomMember m : room.joined()) {
                if (m.isManager()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userName", m.userName);
                    o.addProperty("userUuid", m.userUuid);
                    o.addProperty("userIcon", m.userIcon);
                    o.addProperty("role", m.role);
                    list.add(o);
                }
            }
            return list;
        }

        private Waiter waiter(Room room, String userUuid) {
            Waiter w = userUuid == null ? null : room.waiting.members.get(userUuid);
            if (w == null) {
                throw new RoomError(RoomService.WAITING_MEMBER_NOT_EXISTS, "not in the waiting room");
            }
            return w;
        }

        /** Waiters who joined after (asc) or before (desc) joinTime; 0 starts at the first. */
        private JsonElement memberList(Call c) {
            Room room = service.room(c.var("r"));
            service.manager(room, c.account);
            long joinTime = Long.parseLong(c.query.getOrDefault("joinTime", "0"));
            int pageSize = Integer.parseInt(c.query.getOrDefault("pageSize", "20"));
            boolean asc = Boolean.parseBoolean(c.query.getOrDefault("asc", "true"));
            List<Waiter> list = new ArrayList<>(room.waiting.members.values());
            list.sort(asc ? Comparator.comparingLong(w -> w.joinTime)
                    : Comparator.comparingLong((Waiter w) -> w.joinTime).reversed());
            JsonArray members = new JsonArray();
            for (Waiter w : list) {
                boolean after = joinTime == 0 || (asc ? w.joinTime > joinTime : w.joinTime < joinTime);
                if (after && members.size() < pageSize) {
                    JsonObject o = w.info();
                    o.remove("deviceId");
                    o.addProperty("status", w.status);
                    members.add(o);
                }
            }
            JsonObject result = new JsonObject();
            result.add("members", members);
            result.addProperty("total", room.waiting.members.size());
            result.addProperty("opNum", room.waiting.opNum);
            return result;
        }

        private void admitOne(Room room, Waiter w) {
            room.waiting.members.remove(w.userUuid);
            room.waiting.admitted.add(w.userUuid);
            w.status = ADMITTED;
            JsonObject data = new JsonObject();
            data.add("member", w.info());
            message(service, room, 403, data, List.of(w.userUuid));
            message(service, room, 402, countData(room.waiting, "PERMIT", w), List.of());
        }

        private JsonElement admit(Call c) {
            Room room = service.room(c.var("r"));
            service.manager(room, c.account);
            Waiter w = waiter(room, c.string("userUuid"));
            if (Boolean.TRUE.equals(c.bool("autoPermit"))) {
                room.waiting.autoAdmitted.add(w.userUuid);
            }
            admitOne(room, w);
            return null;
        }

        private JsonElement admitAll(Call c) {
            Room room = service.room(c.var("r"));
            service.manager(room, c.account);
            for (Waiter w : new ArrayList<>(room.waiting.members.values())) {
                admitOne(room, w);
            }
            return null;
        }

        private JsonElement expel(Call c) {
            Room room = service.room(c.var("r"));
            service.manager(room, c.account);
            Waiter w = waiter(room, c.string("userUuid"));
            room.waiting.members.remove(w.userUuid);
            if (Boolean.TRUE.equals(c.bool("ban"))) {
                room.waiting.banned.add(w.userUuid);
            }
            message(service, room, 402, countData(room.waiting, "ADMIN_KICK", w), List.of(w.userUuid));
            return null;
        }

        private JsonElement expelAll(Call c) {
            Room room = service.room(c.var("r"));
            RoomMember operator = service.manager(room, c.account);
            List<String> waiters = new ArrayList<>(room.waiting.members.keySet());
            room.waiting.members.clear();
            if (Boolean.TRUE.equals(c.bool("ban"))) {
                room.waiting.banned.addAll(waiters);
            }
            JsonObject data = new JsonObject();
            data.add("operatorMember", operator.info());
            data.addProperty("opNum", ++room.waiting.opNum);
            message(service, room, 405, data, waiters);
            return null;
        }

        private JsonElement changeName(Call c) {
            Room room = service.room(c.var("r"));
            RoomMember operator = service.manager(room, c.account);
            Waiter w = waiter(room, c.string("userUuid"));
            String name = c.string("name");
            if (name == null || name.isEmpty()) {
                throw RoomService.badRequest("name is required");
            }
            w.userName = name;
            JsonObject op = new JsonObject();
            op.addProperty("userUuid", operator.userUuid);
            op.addProperty("userName", operator.userName);
            op.addProperty("userIcon", operator.userIcon);
            op.addProperty("joinTime", operator.joinTime);
            op.addProperty("deviceId", operator.deviceId);
            JsonObject data = new JsonObject();
            data.add("member", w.info());
            data.add("operatorMember", op);
            message(service, room, 404, data, List.of(w.userUuid));
            return null;
        }

        /** A host moves a member out of the room into the waiting room. */
        private JsonElement moveIn(Call c) {
            Room room = service.room(c.var("r"));
            RoomMember operator = service.manager(room, c.account);
            RoomMember target = service.member(room, c.string("userUuid"));
            if (target.isManager()) {
                throw new RoomError(RoomService.FORBIDDEN, "hosts do not wait");
            }
            service.roomApi.removeMember(room, target, operator);
            Waiter w = room.waiting.members.computeIfAbsent(target.userUuid, Waiter::new);
            w.userName = target.userName;
            w.userIcon = target.userIcon;
            w.deviceId = target.deviceId;
            w.reason = "MOVE_TO_WAITING_ROOM";
            message(service, room, 401, countData(room.waiting, "MOVE_TO_WAITING_ROOM", w), List.of(w.userUuid));
            return null;
        }

        /** Turns the waiting room on or off (closing may admit everyone waiting); property "waitingRoom". */
        private JsonElement enable(Call c, boolean enable) {
            Room room = service.room(c.var("r"));
            RoomMember operator = service.manager(room, c.account);
            if (!room.has("waitingRoom")) {
                throw new RoomError(RoomService.FORBIDDEN, "waiting room unsupported");
            }
            if (!enable && Boolean.TRUE.equals(c.bool("admitAll"))) {
                for (Waiter w : new ArrayList<>(room.waiting.members.values())) {
                    admitOne(room, w);
                }
            }
            room.waiting.enabled = enable;
            JsonObject value = new JsonObject();
            value.addProperty("enable", enable);
            room.properties.put("waitingRoom", value);
            JsonObject properties = new JsonObject();
            properties.add("waitingRoom", value.deepCopy());
            JsonObject data = new JsonObject();
            data.add("properties", properties);
            data.add("operatorMember", operator.info());
            service.event(room, 10, data);
            return null;
        }

        /** Readable by members and by those waiting. */
        private JsonElement managerList(Call c) {
            Room room = service.room(c.var("r"));
            if (room.joinedMember(c.account) == null) {
                waiter(room, c.account);
            }
            return managers(room);
        }

        private JsonElement myState(Call c) {
            Room room = service.room(c.var("r"));
            Waiter w = room.waiting.members.get(c.account);
            JsonObject o = new JsonObject();
            if (w == null && room.waiting.admitted.contains(c.account)) {
                o.addProperty("userUuid", c.account);
                o.addProperty("userName", c.account);
                o.addProperty("status", ADMITTED);
                o.addProperty("joinTime", 0);
                return o;
            }
            w = waiter(room, c.account);
            o.addProperty("userUuid", w.userUuid);
            o.addProperty("userName", w.userName);
            o.addProperty("userIcon", w.userIcon);
            o.addProperty("status", w.status);
            o.addProperty("joinTime", w.joinTime);
            o.addProperty("reason", w.reason);
            return o;
        }
    }
}
