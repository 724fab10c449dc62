/* Part of the server stand-in (see StubServer): a room of the room service, in memory. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** A room: its detail, properties, members, blacklist, seats, waiting room and event log. */
final class Room {
    final String roomUuid;
    final String roomArchiveId;
    final String rtcCid;
    final String chatroomId;
    String roomName;
    String password;
    String ext;
    Integer maxMembers;
    final int templateId;
    final long createTime = System.currentTimeMillis();
    /** Features of the room, as the template's "resource" tells them. */
    final Map<String, Boolean> resources = new LinkedHashMap<>();
    /** Room properties in their wire form, by key. */
    final Map<String, JsonObject> properties = new LinkedHashMap<>();
    /** Members by uuid, in join order; invited members too (state inviting). */
    final Map<String, RoomMember> members = new LinkedHashMap<>();
    /** The host that left last, who may still end the room. */
    RoomMember leftHost;
    /** Blacklisted users: uuid to name. */
    final Map<String, String> blacklist = new LinkedHashMap<>();
    /** The room's sequenced events, in order; sequence n is at index n - 1. */
    final List<JsonObject> events = new ArrayList<>();
    /** Cloud record sessions: recordId, start and end time. */
    final List<JsonObject> records = new ArrayList<>();
    final RoomSeats seats;
    final RoomWaiting waiting = new RoomWaiting();

    Room(String roomUuid, String roomArchiveId, String chatroomId, String roomName, int templateId) {
        this.roomUuid = roomUuid;
        this.roomArchiveId = roomArchiveId;
        this.rtcCid = roomArchiveId;
        this.chatroomId = chatroomId;
        this.roomName = roomName;
        this.templateId = templateId;
        this.seats = new RoomSeats(roomUuid);
    }

    int sequence() {
        return events.size();
    }

    boolean has(String resource) {
        return Boolean.TRUE.equals(resources.get(resource));
    }

    /** Joined members (not the invited ones). */
    List<RoomMember> joined() {
        return members(RoomMember::isJoined);
    }

    List<RoomMember> members(Predicate<RoomMember> filter) {
        List<RoomMember> list = new ArrayList<>();
        for (RoomMember m : members.values()) {
            if (filter.test(m)) {
                list.add(m);
            }
        }
        return list;
    }

    RoomMember joinedMember(String userUuid) {
        RoomMember m = members.get(userUuid);
        return m != null && m.isJoined() ? m : null;
    }

    RoomMember owner() {
        for (RoomMember m : joined()) {
            if ("host".equals(m.role)) {
                return m;
            }
        }
        return null;
    }

    boolean isLocked() {
        JsonObject lock = properties.get("lock");
        return lock != null && "1".equals(lock.get("value").getAsString());
    }

    /** The blacklist is in force unless the property "blacklist" says "0". */
    boolean isBlacklistEnabled() {
        JsonObject state = properties.get("blacklist");
        return state == null || "1".equals(state.get("value").getAsString());
    }

    boolean isBanned(String kind) {
        JsonObject mute = properties.get("mute");
        return mute != null && mute.has(kind) && mute.getAsJsonObject(kind).get("mute").getAsBoolean();
    }

    /** The room as its detail is read (RoomDetail), with its template as "config". */
    JsonObject detail() {
        JsonObject o = new JsonObject();
        o.addProperty("rtcCid", rtcCid);
        o.addProperty("roomName", roomName);
        o.addProperty("roomUuid", roomUuid);
        o.addProperty("roomArchiveId", roomArchiveId);
        o.addProperty("password", password);
        JsonObject props = new JsonObject();
        properties.forEach((key, value) -> props.add(key, value.deepCopy()));
        o.add("properties", props);
        o.addProperty("ext", ext);
        o.add("config", template());
        if (maxMembers != null) {
            o.addProperty("maxMembers", maxMembers);
        }
        return o;
    }

    /** The room's template: scene, roles, permissions and features. */
    JsonObject template() {
        JsonObject o = new JsonObject();
        o.addProperty("sceneType", has("live") ? "live" : "meeting");
        JsonObject roles = new JsonObject();
        roles.add("host", role(1));
        roles.add("cohost", role(4));
        roles.add("audience", role(Integer.MAX_VALUE));
        roles.add("member", role(Integer.MAX_VALUE));
        o.add("roleConfigs", roles);

        JsonObject permissions = new JsonObject();
        JsonObject room = new JsonObject();
        JsonObject roomProperties = new JsonObject();
        roomProperties.add("update", roles());
        roomProperties.add("delete", roles());
        room.add("properties", roomProperties);
        JsonObject actions = new JsonObject();
        actions.add("muteChat", roles("host", "cohost"));
        actions.add("muteAudio", roles("host", "cohost"));
        actions.add("muteVideo", roles("host", "cohost"));
        room.add("actions", actions);
        permissions.add("room", room);
        JsonObject member = new JsonObject();
        JsonObject streams = new JsonObject();
        streams.add("audio", roles());
        streams.add("video", roles());
        streams.add("subVideo", roles());
        member.add("streams", streams);
        permissions.add("member", member);
        o.add("permissions", permissions);

        JsonObject resource = new JsonObject();
        for (String name : new String[] {"rtc", "chatroom", "live", "whiteboard", "record", "seat",
                "waitingRoom", "sipInvite", "appInvite", "annotation"}) {
            resource.addProperty(name, has(name));
        }
        o.add("resource", resource);
        return o;
    }

    private static JsonObject role(int limit) {
        JsonObject o = new JsonObject();
        o.addProperty("limit", limit);
        return o;
    }

    /** A role list; an empty one allows every role. */
    private static JsonObject roles(String... names) {
        JsonArray array = new JsonArray();
        for (String name : names) {
            array.add(name);
        }
        JsonObject o = new JsonObject();
        o.add("roles", array);
        return o;
    }

    /** Every member in full form; isInChatroom from the chatroom's members as the relay has them. */
    JsonArray membersJson(Collection<String> chatroomMembers) {
        JsonArray array = new JsonArray();
        for (RoomMember m : members.values()) {
            array.add(m.toJson(chatroomMembers.contains(m.userUuid), null));
        }
        return array;
    }

    /** The room as it stands and the sequence of the last event it includes (RoomSnapshotResult). */
    JsonObject snapshot(Collection<String> chatroomMembers) {
        JsonObject snapshot = new JsonObject();
        snapshot.add("room", detail());
        snapshot.add("members", membersJson(chatroomMembers));
        JsonObject o = new JsonObject();
        o.addProperty("sequence", sequence());
        o.add("snapshot", snapshot);
        return o;
    }
}
