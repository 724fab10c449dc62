/* Part of the server stand-in (see StubServer): the room service's room and member endpoints. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.RoomService.Call;
import server.RoomService.RoomError;

/**
 * Rooms (create, join, snapshot, events, end), members (info, roles, properties, streams, leave,
 * kick), blacklist, bans, cloud record, RTC, custom messages and invitations.
 */
final class RoomApi {
    private static final String[] KINDS = {"chat", "audio", "video"};
    /** Seats a room gets when its template has seats. */
    static final int DEFAULT_SEAT_COUNT = 8;

    private final RoomService service;

    RoomApi(RoomService service) {
        this.service = service;
        String room = "{ak}/v1/rooms/{r}";
        service.route("POST", room, this::createRoom);
        service.route("DELETE", room, this::endRoom);
        service.route("PATCH", room, this::updateRoomInfo);
        service.route("POST", room + "/entry", c -> join(c, false));
        service.route("POST", room + "/observer-entry", c -> join(c, false));
        service.route("POST", "{ak}/v2/rooms/{r}/entry", c -> join(c, true));
        service.route("POST", "{ak}/v2/rooms/{r}/invite-entry", c -> join(c, true));
        service.route("GET", room + "/snapshot", this::snapshot);
        service.route("GET", room + "/events", this::events);
        service.route("GET", room + "/config", c -> service.room(c.var("r")).template());
        service.route("GET", "{ak}/v1/account/info", this::accountInfo);

        service.route("POST", room + "/blacklist", this::addToBlacklist);
        service.route("DELETE", room + "/blacklist", this::removeFromBlacklist);
        service.route("GET", room + "/blacklist", this::getBlacklist);
        service.route("PUT", room + "/blacklist-state", this::enableBlacklist);

        service.route("POST", room + "/mute", c -> muteRoom(c, true));
        service.route("POST", room + "/unmute", c -> muteRoom(c, false));
        service.route("POST", room + "/members/{u}/mute", c -> muteMember(c, true));
        service.route("POST", room + "/members/{u}/unmute", c -> muteMember(c, false));

        service.route("PATCH", room + "/members/{u}", this::changeMemberInfo);
        service.route("DELETE", room + "/members/{u}", this::deleteMember);
        service.route("POST", room + "/member-roles", this::changeMembersRole);
        service.route("POST", room + "/members/{u}/handover", this::handOver);

        service.route("PUT", room + "/properties/{key}", this::updateRoomProperty);
        service.route("DELETE", room + "/properties/{key}", this::deleteRoomProperty);
        service.route("PUT", room + "/members/{u}/properties/{key}", this::updateMemberProperty);
        service.route("DELETE", room + "/members/{u}/properties/{key}", this::deleteMemberProperty);
        service.route("PUT", room + "/members/{u}/streams/{type}", this::updateStream);
        service.route("DELETE", room + "/members/{u}/streams/{type}", this::deleteStream);

        service.route("PUT", room + "/record/{state}", this::record);
        service.route("GET", "{ak}/v1/room-archives/{id}/records", this::records);
        service.route("GET", "{ak}/v1/room-archives/{id}/chatroom-messages", this::chatroomMessages);

        service.route("GET", "{ak}/v2/rtc-tokens", this::rtcTokens);
        service.route("POST", room + "/members/joinRtc", this::joinRtc);
        service.route("POST", room + "/members/leaveRtc", this::leaveRtc);

        service.route("POST", room + "/members/{u}/send", this::sendInRoom);
        service.route("POST", room + "/send", this::sendToRoom);
        service.route("POST", "{ak}/v2/rooms/{r}/chatrooms/{c}/recall", this::recall);

        // The app invitations name no app key: their paths start with "v1".
        service.route("POST", "v1/{r}/app-invite-user/{u}", c -> invite(c, RoomMember.INVITE_APP, c.var("u"), null));
        service.route("POST", "v1/{r}/invite-in-app-batch", c -> inviteAll(c, RoomMember.INVITE_APP));
        service.route("POST", "v1/{r}/cancel-invite/{u}", c -> endInvite(c, RoomMember.INVITE_CANCELED));
        service.route("POST", "v1/{r}/reject-invitation", this::rejectInvitation);
        service.route("POST", "{ak}/v1/{r}/sip-invite-phone", this::callByNumber);
        service.route("POST", "{ak}/v1/{r}/sip-invite-user/{u}", c -> invite(c, RoomMember.INVITE_SIP, c.var("u"), null));
        service.route("POST", "{ak}/v1/{r}/batch-sip-invite", c -> inviteAll(c, RoomMember.INVITE_SIP));
        service.route("POST", "{ak}/v1/{r}/cancel-sip-invite/{u}", c -> endInvite(c, RoomMember.INVITE_CANCELED));
        service.route("POST", "{ak}/v1/{r}/remove-invite/{u}", c -> endInvite(c, RoomMember.INVITE_REMOVED));
        service.route("POST", "{ak}/v1/{r}/hangup/{u}", c -> endInvite(c, RoomMember.INVITE_REMOVED));
        service.route("POST", "{ak}/v1/{u}/send", this::sendOutOfRoom);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v == null) {
                o.add(k, com.google.gson.JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    private static JsonArray array(JsonElement... elements) {
        JsonArray a = new JsonArray();
        for (JsonElement e : elements) {
            a.add(e);
        }
        return a;
    }

    /**
     * The checked caller's account: the IM client logs in with the same account and token (the
     * IM relay checks them against the same accounts) under the same app key.
     */
    private JsonElement accountInfo(Call c) {
        return obj("userUuid", c.account, "userToken", c.token, "imAccid", c.account, "imToken", c.token,
                "imKey", service.appKey);
    }

    // region rooms

    /**
     * Makes a room; chatroom and RTC channel come with the features asked for. With seats, its creator
     * may create them before joining.
     */
    Room newRoom(String roomUuid, String roomName, int templateId, Map<String, Boolean> resources, String creator) {
        String archiveId = service.nextId();
        Room room = new Room(roomUuid, archiveId,
                Boolean.TRUE.equals(resources.get("chatroom")) ? service.nextId() : null, roomName, templateId);
        room.resources.putAll(resources);
        if (room.has("chatroom")) {
            room.properties.put("chatRoom", obj("chatroomId", room.chatroomId));
        }
        if (room.has("rtc")) {
            room.properties.put("rtc", obj("channelName", room.rtcCid));
        }
        if (room.has("whiteboard")) {
            room.properties.put("whiteboard", obj("channelName", service.nextId()));
            room.properties.put("annotation", obj("channelName", service.nextId()));
        }
        if (room.has("seat")) {
            room.seats.creator = creator;
        }
        if (room.has("waitingRoom")) {
            room.properties.put("waitingRoom", obj("enable", false, "chatroomId", null));
        }
        service.rooms.put(roomUuid, room);
        service.archives.put(archiveId, room);
        return room;
    }

    private JsonElement createRoom(Call c) {
        String roomUuid = c.var("r");
        if (service.rooms.containsKey(roomUuid)) {
            throw new RoomError(RoomService.BAD_REQUEST, "room already exists");
        }
        String roomName = c.string("roomName");
        if (roomName == null) {
            throw RoomService.badRequest("roomName is required");
        }
        Map<String, Boolean> resources = new LinkedHashMap<>();
        resources.put("rtc", true);
        resources.put("sipInvite", true);
        resources.put("appInvite", true);
        JsonObject config = c.body.getAsJsonObject("config");
        JsonObject resource = config == null ? null : config.getAsJsonObject("resource");
        if (resource != null) {
            for (Map.Entry<String, JsonElement> e : resource.entrySet()) {
                resources.put(e.getKey(), e.getValue().getAsBoolean());
            }
        }
        Integer templateId = c.integer("configId");
        Room room = newRoom(roomUuid, roomName, templateId == null ? 0 : templateId, resources, c.account);
        room.password = c.string("password");
        room.maxMembers = c.integer("maxMembers");
        room.ext = c.string("ext");
        JsonObject properties = c.body.getAsJsonObject("properties");
        if (properties != null) {
            for (Map.Entry<String, JsonElement> e : properties.entrySet()) {
                room.properties.put(e.getKey(), obj("value", e.getValue().getAsString(), "time", now()));
            }
        }
        JsonObject resultResource = new JsonObject();
        for (String name : new String[] {"record", "live", "rtc", "chatroom", "whiteboard", "seat", "waitingRoom"}) {
            resultResource.addProperty(name, room.has(name));
        }
        return obj("roomName", room.roomName, "roomUuid", roomUuid, "roomArchiveId", room.roomArchiveId,
                "config", obj("sceneType", room.template().get("sceneType").getAsString(), "resource", resultResource));
    }

    /**
     * A host joining a room that does not exist opens it: RTC, chatroom, seats, live, record, waiting
     * room, SIP and app invites, whiteboard and annotation.
     */
    private Room openRoomForHost(String roomUuid, String account) {
        Map<String, Boolean> resources = new LinkedHashMap<>();
        for (String name : new String[] {"rtc", "chatroom", "live", "seat", "record", "waitingRoom", "sipInvite",
                "appInvite", "whiteboard"}) {
            resources.put(name, true);
        }
        Room room = newRoom(roomUuid, roomUuid, 0, resources, account);
        room.seats.create(DEFAULT_SEAT_COUNT, account);
        room.properties.put("roomSeat", room.seats.property());
        return room;
    }

    private void checkRoleLimit(Room room, String account, String role) {
        int limit = "host".equals(role) ? 1 : "cohost".equals(role) ? 4 : Integer.MAX_VALUE;
        long taken = room.joined().stream().filter(m -> role.equals(m.role) && !m.userUuid.equals(account)).count();
        if (taken >= limit) {
            throw new RoomError(RoomService.FORBIDDEN, "role " + role + " is full");
        }
    }

    private JsonElement join(Call c, boolean v2) {
        String roomUuid = c.var("r");
        String role = c.string("role");
        if (role == null || role.isEmpty()) {
            throw RoomService.badRequest("role is required");
        }
        Room room = service.rooms.get(roomUuid);
        if (room == null) {
            if (!"host".equals(role)) {
                throw new RoomError(RoomService.ROOM_NOT_EXISTS, "room not exists");
            }
            room = openRoomForHost(roomUuid, c.account);
        }
        boolean manager = "host".equals(role) || "cohost".equals(role);
        RoomMember m = room.members.get(c.account);
        boolean fresh = m == null || !m.isJoined();
        if (fresh) {
            if (!manager && room.isBlacklistEnabled() && room.blacklist.containsKey(c.account)) {
                throw new RoomError(RoomService.IN_BLACKLIST, "member in blacklist");
            }
            if (room.password != null && !manager && !room.password.equals(c.string("password"))) {
                throw new RoomError(RoomService.BAD_PASSWORD, "bad password");
            }
            if (room.isLocked() && !manager) {
                throw new RoomError(RoomService.ROOM_LOCKED, "room locked");
            }
            if (room.maxMembers != null && room.joined().size() >= room.maxMembers) {
                throw new RoomError(RoomService.FORBIDDEN, "room is full");
            }
        }
        checkRoleLimit(room, c.account, role);
        if (fresh && !manager && room.waiting.enabled && !room.waiting.autoAdmitted.contains(c.account)
                && !room.waiting.admitted.remove(c.account)) {
            return RoomWaiting.Api.enter(service, room, c, v2);
        }
        if (m == null) {
            String rtcUid = room.waiting.rtcUids.remove(c.account);
            m = new RoomMember(c.account, rtcUid != null ? rtcUid : service.nextId());
            room.members.put(c.account, m);
        }
        String userName = c.string("userName");
        m.userName = userName == null ? c.account : userName;
        m.userIcon = c.string("userIcon");
        m.role = role;
        m.ext = c.string("ext");
        m.deviceId = c.deviceId;
        if (fresh) {
            m.state = RoomMember.STATE_IN_ROOM;
            m.inviteState = 0;
            JsonObject properties = c.body.getAsJsonObject("properties");
            if (properties != null) {
                for (Map.Entry<String, JsonElement> e : properties.entrySet()) {
                    m.properties.put(e.getKey(), obj("value", e.getValue().getAsString(), "time", now()));
                }
            }
            JsonObject streams = c.body.getAsJsonObject("streams");
            if (streams != null) {
                for (Map.Entry<String, JsonElement> e : streams.entrySet()) {
                    m.streams.put(e.getKey(), e.getValue().getAsJsonObject());
                }
            }
            Collection<String> chat = service.chatroomMembers(room);
            service.event(room, 30, obj("members", array(m.toJson(chat.contains(m.userUuid), null)),
                    "operatorMember", m.info()));
            if (m.isManager()) {
                RoomWaiting.Api.managersChanged(service, room);
            }
        }
        Collection<String> chat = service.chatroomMembers(room);
        JsonObject result = obj("member", m.toJson(chat.contains(m.userUuid), service.appKey), "room", room.detail());
        result.getAsJsonObject("member").add("wbAuth", wbAuth(room, "whiteboard", m));
        result.getAsJsonObject("member").add("annotationAuth", wbAuth(room, "annotation", m));
        if (v2) {
            result.addProperty("sequence", room.sequence());
            result.add("members", room.membersJson(chat));
        }
        return result;
    }

    /** The member's checksum auth for the room's whiteboard or annotation channel; null without one. */
    private JsonElement wbAuth(Room room, String channel, RoomMember m) {
        JsonObject property = room.properties.get(channel);
        if (property == null) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        long curTime = now();
        String nonce = service.nextId();
        String raw = service.appKey + ":" + property.get("channelName").getAsString() + ":" + m.rtcUid + ":" + nonce + ":"
                + curTime;
        return obj("wbKey", service.appKey, "checksum", Base64.getEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8)),
                "curTime", curTime, "nonce", nonce);
    }

    private JsonElement snapshot(Call c) {
        Room room = service.room(c.var("r"));
        service.member(room, c.account);
        return room.snapshot(service.chatroomMembers(room));
    }

    /** The events from nextSequence on while they are all kept, else the snapshot. */
    private JsonElement events(Call c) {
        Room room = service.room(c.var("r"));
        service.member(room, c.account);
        String next = c.query("nextSequence");
        int from = next == null ? 0 : Integer.parseInt(next);
        if (from >= 1 && from <= room.sequence() + 1) {
            JsonArray events = new JsonArray();
            for (JsonObject e : room.events.subList(from - 1, room.sequence())) {
                events.add(e.deepCopy());
            }
            return obj("events", events);
        }
        return obj("snapshot", room.snapshot(service.chatroomMembers(room)));
    }

    private JsonElement endRoom(Call c) {
        Room room = service.room(c.var("r"));
        // The room's host may end it also when its leave arrived first.
        RoomMember left = room.leftHost;
        RoomMember operator = left != null && left.userUuid.equals(c.account) && room.joinedMember(c.account) == null
                ? left : service.manager(room, c.account);
        service.event(room, 51, obj("reason", "closeByMember", "operatorMember", operator.info()));
        for (String account : new ArrayList<>(service.chatroomMembers(room))) {
            service.kickFromChatroom(room, account);
        }
        service.rooms.remove(room.roomUuid);
        room.records.forEach(r -> {
            if (r.get("recordEndTime").getAsLong() == 0) {
                r.addProperty("recordEndTime", now());
            }
        });
        return null;
    }

    private JsonElement updateRoomInfo(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.manager(room, c.account);
        String roomName = c.string("roomName");
        if (roomName != null && !roomName.equals(room.roomName)) {
            room.roomName = roomName;
            service.event(room, 12, obj("roomName", roomName, "operatorMember", operator.info()));
        }
        if (c.body.has("ext")) {
            room.ext = c.string("ext");
            service.event(room, 14, obj("ext", room.ext, "operatorMember", operator.info()));
        }
        return null;
    }

    // endregion

    // region blacklist and bans

    private JsonElement addToBlacklist(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.manager(room, c.account);
        String userUuid = c.string("userUuid");
        if (userUuid == null || userUuid.equals(c.account)) {
            throw RoomService.badRequest("bad userUuid");
        }
        RoomMember target = room.joinedMember(userUuid);
        if (!room.blacklist.containsKey(userUuid)) {
            room.blacklist.put(userUuid, target != null ? target.userName : userUuid);
            service.event(room, 73, obj("userUuid", userUuid, "notifyExt", c.string("notifyExt"),
                    "operatorMember", operator.info()));
        }
        if (target != null) {
            removeMember(room, target, operator);
        }
        return null;
    }

    private JsonElement removeFromBlacklist(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.manager(room, c.account);
        String userUuid = c.string("userUuid");
        if (userUuid == null || room.blacklist.remove(userUuid) == null) {
            throw RoomService.badRequest("not in blacklist");
        }
        service.event(room, 74, obj("userUuid", userUuid, "notifyExt", c.string("notifyExt"),
                "operatorMember", operator.info()));
        return null;
    }

    /** One page of the blacklist; pages count from 1. */
    private JsonElement getBlacklist(Call c) {
        Room room = service.room(c.var("r"));
        service.member(room, c.account);
        int pageNum = Math.max(1, Integer.parseInt(c.query.getOrDefault("pageNum", "1")));
        int pageSize = Math.max(1, Integer.parseInt(c.query.getOrDefault("pageSize", "20")));
        List<Map.Entry<String, String>> all = new ArrayList<>(room.blacklist.entrySet());
        JsonArray page = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(all.size(), pageNum * pageSize); i++) {
            page.add(obj("userUuid", all.get(i).getKey(), "userName", all.get(i).getValue()));
        }
        return obj("total", all.size(), "blacklist", page);
    }

    private JsonElement enableBlacklist(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.manager(room, c.account);
        boolean enable = Boolean.parseBoolean(c.query("enable"));
        JsonObject value = obj("value", enable ? "1" : "0", "time", now());
        room.properties.put("blacklist", value);
        service.event(room, 10, obj("properties", obj("blacklist", value.deepCopy()), "operatorMember", operator.info()));
        return null;
    }

    private List<String> kinds(Call c) {
        List<String> kinds = new ArrayList<>();
        for (String kind : KINDS) {
            if (Boolean.TRUE.equals(c.bool(kind))) {
                kinds.add(kind);
            }
        }
        if (kinds.isEmpty()) {
            throw RoomService.badRequest("no chat, audio or video named");
        }
        return kinds;
    }

    /** Bans (or lifts the ban of) the room's chat, audio or video; property "mute". */
    private JsonElement muteRoom(Call c, boolean mute) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.manager(room, c.account);
        List<String> kinds = kinds(c);
        JsonObject property = room.properties.computeIfAbsent("mute", k -> new JsonObject());
        long now = now();
        for (String kind : kinds) {
            JsonObject old = property.getAsJsonObject(kind);
            JsonObject detail = obj("mute", mute,
                    "createTime", mute || old == null ? now : old.get("createTime").getAsLong(),
                    "modifyTime", now, "operatorUserUuid", operator.userUuid, "modified", false);
            if (!mute) {
                detail.addProperty("cancelTime", now);
            }
            property.add(kind, detail);
        }
        boolean any = false;
        for (String kind : KINDS) {
            any |= room.isBanned(kind);
        }
        property.addProperty("muteOperation", any);
        property.addProperty("notifyExt", c.string("notifyExt"));
        property.addProperty("modifyTime", now);
        JsonObject changed = property.deepCopy();
        for (String kind : kinds) {
            changed.getAsJsonObject(kind).addProperty("modified", true);
        }
        service.event(room, 10, obj("properties", obj("mute", changed), "operatorMember", operator.info()));
        if (kinds.contains("chat")) {
            service.banChat(room, mute);
        }
        return null;
    }

    /** Bans (or lifts the ban of) a member's chat, audio or video; a ban closes that stream. */
    private JsonElement muteMember(Call c, boolean mute) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.manager(room, c.account);
        RoomMember target = service.member(room, c.var("u"));
        List<String> kinds = kinds(c);
        long now = now();
        Long duration = c.body.has("duration") && !c.body.get("duration").isJsonNull()
                ? c.body.get("duration").getAsLong() : null;
        for (String kind : kinds) {
            JsonObject info = obj("mute", mute, "createTime", now, "operatorUserUuid", operator.userUuid,
                    "modifyTime", now, "notifyExt", c.string("notifyExt"));
            if (mute && duration != null && duration > 0) {
                info.addProperty("duration", duration);
                info.addProperty("expireTime", now + duration * 1000);
            }
            target.mutes.put(kind, info);
        }
        target.muteNotifyExt = c.string("notifyExt");
        target.muteModifyTime = now;
        service.event(room, 20, obj("member", target.info(), "properties", obj("mute", target.muteJson(kinds)),
                "operatorMember", operator.info()));
        if (kinds.contains("chat")) {
            service.banMemberChat(room, target.userUuid,
                    !mute ? 0 : duration != null && duration > 0 ? now + duration * 1000 : Long.MAX_VALUE);
        }
        if (mute) {
            for (String kind : kinds) {
                closeStream(room, target, kind, operator);
            }
        }
        return null;
    }

    // endregion

    // region members

    private JsonElement changeMemberInfo(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.member(room, c.account);
        RoomMember target = service.member(room, c.var("u"));
        String role = c.string("role");
        if ((role != null || target != operator) && !operator.isManager()) {
            throw new RoomError(RoomService.FORBIDDEN, "no permission");
        }
        String userName = c.string("userName");
        if (userName != null) {
            target.userName = userName;
            service.event(room, 71, obj("userName", userName, "member", target.info(), "operatorMember", operator.info()));
        }
        if (role != null) {
            changeRole(room, target, role, operator, true);
        }
        if (c.body.has("ext")) {
            target.ext = c.string("ext");
            service.event(room, 22, obj("member", target.info()));
        }
        return null;
    }

    private void changeRole(Room room, RoomMember target, String role, RoomMember operator, boolean checkLimit) {
        if (checkLimit) {
            checkRoleLimit(room, target.userUuid, role);
        }
        boolean managers = target.isManager();
        target.role = role;
        service.event(room, 70, obj("member", target.info(), "operatorMember", operator.info()));
        if (managers != target.isManager()) {
            RoomWaiting.Api.managersChanged(service, room);
        }
    }

    private JsonElement changeMembersRole(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.manager(room, c.account);
        for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
            changeRole(room, service.member(room, e.getKey()), e.getValue().getAsString(), operator, true);
        }
        return null;
    }

    /** The host makes another member host and becomes an audience member (a member outside live rooms). */
    private JsonElement handOver(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.member(room, c.account);
        if (!"host".equals(operator.role)) {
            throw new RoomError(RoomService.FORBIDDEN, "only the host hands over the role");
        }
        RoomMember target = service.member(room, c.var("u"));
        if (target == operator) {
            throw RoomService.badRequest("already host");
        }
        changeRole(room, target, "host", operator, false);
        changeRole(room, operator, room.has("live") ? "audience" : "member", operator, false);
        return null;
    }

    /** A member leaves (itself) or is kicked (by a host), optionally into the blacklist. */
    private JsonElement deleteMember(Call c) {
        Room room = service.room(c.var("r"));
        String userUuid = c.var("u");
        if (userUuid.equals(c.account) && room.waiting.members.containsKey(userUuid)) {
            RoomWaiting.Api.leave(service, room, userUuid);
            return null;
        }
        RoomMember self = service.member(room, c.account);
        if (userUuid.equals(c.account)) {
            removeMember(room, self, null);
            return null;
        }
        if (!self.isManager()) {
            throw new RoomError(RoomService.FORBIDDEN, "no permission");
        }
        RoomMember target = service.member(room, userUuid);
        if (Boolean.parseBoolean(c.query("toBlacklist")) && !room.blacklist.containsKey(userUuid)) {
            room.blacklist.put(userUuid, target.userName);
            service.event(room, 73, obj("userUuid", userUuid, "notifyExt", null, "operatorMember", self.info()));
        }
        removeMember(room, target, self);
        return null;
    }

    /** Takes the member out of seats and room; kicked (operator given) also out of the chatroom. */
    void removeMember(Room room, RoomMember m, RoomMember operator) {
        SeatApi.memberGone(service, room, m);
        if ("host".equals(m.role)) {
            room.leftHost = m;
        }
        room.members.remove(m.userUuid);
        service.event(room, 33, obj("members", array(m.info()),
                "operatorMember", (operator != null ? operator : m).info()), m.userUuid);
        if (operator != null) {
            service.kickFromChatroom(room, m.userUuid);
        }
        if (m.isManager()) {
            RoomWaiting.Api.managersChanged(service, room);
        }
    }

    // endregion

    // region properties and streams

    private JsonElement updateRoomProperty(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.member(room, c.account);
        if (!c.body.has("value")) {
            throw RoomService.badRequest("value is required");
        }
        JsonObject value = c.body.deepCopy();
        value.addProperty("time", now());
        room.properties.put(c.var("key"), value);
        service.event(room, 10, obj("properties", obj(c.var("key"), value.deepCopy()), "operatorMember", operator.info()));
        return null;
    }

    private JsonElement deleteRoomProperty(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.member(room, c.account);
        JsonObject old = room.properties.remove(c.var("key"));
        if (old == null) {
            throw RoomService.badRequest("no such property");
        }
        service.event(room, 11, obj("properties", obj(c.var("key"), old), "operatorMember", operator.info()));
        return null;
    }

    /** The target member, who must be the caller unless the caller is a host or cohost. */
    private RoomMember targetOf(Room room, Call c, RoomMember operator) {
        RoomMember target = service.member(room, c.var("u"));
        if (target != operator && !operator.isManager()) {
            throw new RoomError(RoomService.FORBIDDEN, "no permission");
        }
        return target;
    }

    private JsonElement updateMemberProperty(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.member(room, c.account);
        RoomMember target = targetOf(room, c, operator);
        if (!c.body.has("value") || !c.body.get("value").isJsonPrimitive()) {
            throw RoomService.badRequest("value is required");
        }
        JsonObject value = c.body.deepCopy();
        value.addProperty("time", now());
        target.properties.put(c.var("key"), value);
        service.event(room, 20, obj("member", target.info(), "properties", obj(c.var("key"), value.deepCopy()),
                "operatorMember", operator.info()));
        return null;
    }

    private JsonElement deleteMemberProperty(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.member(room, c.account);
        RoomMember target = targetOf(room, c, operator);
        JsonObject old = target.properties.remove(c.var("key"));
        if (old == null) {
            throw RoomService.badRequest("no such property");
        }
        service.event(room, 21, obj("member", target.info(), "properties", obj(c.var("key"), old),
                "operatorMember", operator.info()));
        return null;
    }

    /** Opens the caller's own stream, unless its audio or video is banned. */
    private JsonElement updateStream(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.member(room, c.account);
        RoomMember target = targetOf(room, c, operator);
        String type = c.var("type");
        String kind = "subVideo".equals(type) ? "video" : type;
        if (target.isBanned(kind) || (!target.isManager() && room.isBanned(kind))) {
            throw new RoomError(RoomService.FORBIDDEN, kind + " is banned");
        }
        JsonObject value = c.body.deepCopy();
        if (!value.has("value")) {
            value.addProperty("value", 1);
        }
        target.streams.put(type, value);
        service.event(room, 40, obj("member", target.info(), "streams", obj(type, value.deepCopy()),
                "operatorMember", operator.info()));
        return null;
    }

    private JsonElement deleteStream(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.member(room, c.account);
        RoomMember target = targetOf(room, c, operator);
        closeStream(room, target, c.var("type"), operator);
        return null;
    }

    private void closeStream(Room room, RoomMember target, String type, RoomMember operator) {
        if (target.streams.remove(type) != null) {
            service.event(room, 41, obj("member", target.info(), "streams", obj(type, obj("value", 0)),
                    "operatorMember", operator.info()));
        }
    }

    // endregion

    // region cloud record and RTC

    private JsonElement record(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.manager(room, c.account);
        if (!room.has("record")) {
            throw new RoomError(RoomService.FORBIDDEN, "record unsupported");
        }
        String state = c.var("state");
        JsonObject current = room.properties.get("record");
        if ("start".equals(state)) {
            if (current == null) {
                String recordId = service.nextId();
                JsonObject value = obj("recordId", recordId);
                room.properties.put("record", value);
                room.records.add(obj("recordId", recordId, "recordStartTime", now(), "recordEndTime", 0,
                        "infoList", new JsonArray()));
                service.event(room, 10, obj("properties", obj("record", value.deepCopy()), "operatorMember", operator.info()));
            }
        } else if ("stop".equals(state)) {
            if (current != null) {
                room.properties.remove("record");
                String recordId = current.get("recordId").getAsString();
                room.records.forEach(r -> {
                    if (r.get("recordId").getAsString().equals(recordId)) {
                        r.addProperty("recordEndTime", now());
                    }
                });
                service.event(room, 11, obj("properties", obj("record", current), "operatorMember", operator.info()));
            }
        } else {
            throw RoomService.badRequest("record state is start or stop");
        }
        return null;
    }

    private Room archive(String roomArchiveId) {
        Room room = service.archives.get(roomArchiveId);
        if (room == null) {
            throw new RoomError(RoomService.ROOM_NOT_EXISTS, "room not exists");
        }
        return room;
    }

    private JsonElement records(Call c) {
        Room room = archive(c.var("id"));
        JsonArray list = new JsonArray();
        room.records.forEach(r -> list.add(r.deepCopy()));
        return obj("recordList", list);
    }

    /**
     * The text, image and file messages of the room's chatroom (kept by the IM relay) after timeTag
     * oldest first (asc), else before it (0: now) newest first; at most limit of them.
     */
    private JsonElement chatroomMessages(Call c) {
        Room room = archive(c.var("id"));
        Map<String, Integer> types = Map.of("text", 0, "image", 1, "file", 6);
        long timeTag = Long.parseLong(c.query.getOrDefault("timeTag", "0"));
        boolean asc = Boolean.parseBoolean(c.query("asc"));
        long before = timeTag == 0 ? Long.MAX_VALUE : timeTag;
        List<ImRelay.Msg> list = new ArrayList<>();
        for (ImRelay.Msg m : service.chatroomHistory(room)) {
            if (types.containsKey(m.msgType) && (asc ? m.time > timeTag : m.time < before)) {
                list.add(m);
            }
        }
        if (!asc) {
            Collections.reverse(list);
        }
        int limit = Integer.parseInt(c.query.getOrDefault("limit", "100"));
        JsonArray msgs = new JsonArray();
        for (ImRelay.Msg m : list.subList(0, Math.min(limit, list.size()))) {
            JsonObject body = m.attach == null ? new JsonObject() : JsonParser.parseString(m.attach).getAsJsonObject();
            RoomMember from = room.members.get(m.fromAccount);
            msgs.add(obj("body", obj("msg", m.content, "name", body.get("displayName"), "md5", body.get("md5"),
                            "url", body.get("url"), "size", body.get("size"), "w", body.get("width"),
                            "h", body.get("height")),
                    "ext", m.remoteExt == null ? "" : service.gson.toJson(m.remoteExt), "from", m.fromAccount,
                    "fromNick", m.fromNick == null ? "" : m.fromNick, "fromAvatar", m.senderAvatar,
                    "fromclienttype", 0, "msgid", m.uuid, "role", from == null ? "" : from.role,
                    "sendtime", m.time, "type", types.get(m.msgType)));
        }
        return obj("msgs", msgs, "size", msgs.size());
    }

    private String rtcToken(Room room, String channel, RoomMember m) {
        String raw = service.appKey + ":" + channel + ":" + m.rtcUid + ":" + now();
        return Base64.getEncoder().encodeToString(raw.getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement rtcTokens(Call c) {
        String archiveId = c.query("roomArchiveId");
        Room room = archiveId == null ? null : service.archives.get(archiveId);
        if (room == null || !service.rooms.containsKey(room.roomUuid)) {
            throw new RoomError(RoomService.ROOM_NOT_EXISTS, "room not exists");
        }
        RoomMember m = service.member(room, c.account);
        JsonObject tokens = new JsonObject();
        String names = c.query("channelNames");
        if (names != null) {
            for (String name : names.split(",")) {
                if (!name.trim().isEmpty()) {
                    tokens.add(name.trim(), obj("token", rtcToken(room, name.trim(), m)));
                }
            }
        }
        return obj("tokens", tokens);
    }

    /** The member enters the room's RTC channel; the answer is its token for the channel. */
    private JsonElement joinRtc(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember m = service.member(room, c.account);
        if (!room.has("rtc")) {
            throw new RoomError(RoomService.FORBIDDEN, "rtc unsupported");
        }
        if (!m.inRtc) {
            m.inRtc = true;
            service.event(room, 32, obj("members", array(m.info()), "operatorMember", m.info()));
        }
        return new JsonPrimitive(rtcToken(room, room.rtcCid, m));
    }

    /** The member leaves the RTC channel; its streams close with it. */
    private JsonElement leaveRtc(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember m = service.member(room, c.account);
        if (m.inRtc) {
            for (String type : new ArrayList<>(m.streams.keySet())) {
                closeStream(room, m, type, m);
            }
            m.inRtc = false;
            service.event(room, 31, obj("members", array(m.info()), "operatorMember", m.info()));
        }
        return null;
    }

    // endregion

    // region custom messages

    private int commandId(Call c) {
        Integer commandId = c.integer("commandId");
        if (commandId == null) {
            throw RoomService.badRequest("commandId is required");
        }
        return commandId;
    }

    private JsonElement sendInRoom(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember from = service.member(room, c.account);
        RoomMember to = service.member(room, c.var("u"));
        service.sendTo(service.customMessage(room, from, c.account, commandId(c), c.string("data")), List.of(to.userUuid));
        return null;
    }

    private JsonElement sendOutOfRoom(Call c) {
        String to = c.var("u");
        if (!service.accountExists(to)) {
            throw new RoomError(RoomService.NOT_FOUND, "no such user");
        }
        service.sendTo(service.customMessage(null, null, c.account, commandId(c), c.string("data")), List.of(to));
        return null;
    }

    /** To the whole room: through its chatroom when it has one, else to each other member. */
    private JsonElement sendToRoom(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember from = service.member(room, c.account);
        JsonObject event = service.customMessage(room, from, c.account, commandId(c), c.string("data"));
        if (room.chatroomId != null) {
            service.chatroomMessage(room, c.account, event);
        } else {
            List<String> to = RoomService.joinedUuids(room);
            to.remove(c.account);
            service.sendTo(event, to);
        }
        return null;
    }

    /** Recalls the message through the IM relay, once the room, chatroom, caller and message check out. */
    private JsonElement recall(Call c) {
        Room room = service.room(c.var("r"));
        service.member(room, c.account);
        if (room.chatroomId == null || !room.chatroomId.equals(c.var("c"))) {
            throw RoomService.badRequest("not the room's chatroom");
        }
        if (c.string("msgId") == null) {
            throw RoomService.badRequest("msgId is required");
        }
        if (service.chatroomHistory(room).stream().noneMatch(m -> c.string("msgId").equals(m.uuid))) {
            throw new RoomError(RoomService.NOT_FOUND, "no such message");
        }
        service.recallChatroomMessage(room, c.account, c.string("msgId"));
        return null;
    }

    // endregion

    // region invitations

    private JsonElement invite(Call c, int type, String userUuid, String name) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.manager(room, c.account);
        RoomMember m = room.members.get(userUuid);
        if (m != null && m.isJoined()) {
            throw RoomService.badRequest("already in room");
        }
        boolean repeated = m != null;
        if (m == null) {
            m = new RoomMember(userUuid, service.nextId());
            m.userName = name != null ? name : userUuid;
            m.role = room.has("live") ? "audience" : "member";
            m.state = RoomMember.STATE_INVITING;
            m.inviteType = type;
            m.inviteState = RoomMember.INVITE_WAITING_CALL;
            room.members.put(userUuid, m);
            inviteEvent(room, m, operator);
        }
        return obj("userUuid", userUuid, "name", m.userName, "repeatedCall", repeated);
    }

    private void inviteEvent(Room room, RoomMember m, RoomMember operator) {
        JsonObject data = obj("appKey", service.appKey, "roomUuid", room.roomUuid, "member", m.info(),
                "operatorMember", operator == null ? null : operator.info());
        int cmd = m.inviteType == RoomMember.INVITE_SIP ? 81 : 82;
        if (cmd == 82) {
            service.event(room, cmd, data, m.userUuid);
        } else {
            service.event(room, cmd, data);
        }
    }

    private JsonElement inviteAll(Call c, int type) {
        JsonArray uuids = c.body.getAsJsonArray("userUuids");
        if (uuids == null) {
            throw RoomService.badRequest("userUuids is required");
        }
        for (JsonElement uuid : uuids) {
            invite(c, type, uuid.getAsString(), null);
        }
        return null;
    }

    private JsonElement callByNumber(Call c) {
        String phone = c.string("phoneNumber");
        if (phone == null || phone.isEmpty()) {
            throw RoomService.badRequest("phoneNumber is required");
        }
        String countryCode = c.string("countryCode");
        String name = c.string("name");
        return invite(c, RoomMember.INVITE_SIP, "sip-" + (countryCode == null ? "" : countryCode) + phone,
                name == null || name.isEmpty() ? phone : name);
    }

    private RoomMember invited(Room room, String userUuid) {
        RoomMember m = room.members.get(userUuid);
        if (m == null || m.isJoined()) {
            throw new RoomError(RoomService.MEMBER_NOT_EXISTS, "no such invitation");
        }
        return m;
    }

    /** The invitation ends (cancelled or removed by a host). */
    private JsonElement endInvite(Call c, int inviteState) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.manager(room, c.account);
        RoomMember m = invited(room, c.var("u"));
        room.members.remove(m.userUuid);
        m.state = RoomMember.STATE_LEFT;
        m.inviteState = inviteState;
        inviteEvent(room, m, operator);
        return null;
    }

    /** The invited user turns the app invitation down. */
    private JsonElement rejectInvitation(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember m = invited(room, c.account);
        room.members.remove(m.userUuid);
        m.state = RoomMember.STATE_LEFT;
        m.inviteState = RoomMember.INVITE_REJECTED;
        inviteEvent(room, m, null);
        return null;
    }

    // endregion
}
