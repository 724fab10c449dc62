/* Part of the server stand-in (see StubServer): a member of a room in the room service. */
package server;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** One member of a room, with its properties, streams and bans, in the service's memory. */
final class RoomMember {
    /** Member states on the wire: in the room, in its RTC channel, left (invitation ended), invited (not joined yet). */
    static final int STATE_IN_ROOM = 1;
    static final int STATE_IN_RTC = 2;
    static final int STATE_LEFT = 3;
    static final int STATE_INVITING = 4;

    /** Invitation kinds and states on the wire (inviteType and subState). */
    static final int INVITE_SIP = 1;
    static final int INVITE_APP = 2;
    static final int INVITE_WAITING_CALL = 1;
    static final int INVITE_REJECTED = 3;
    static final int INVITE_REMOVED = 6;
    static final int INVITE_CANCELED = 7;

    final String userUuid;
    final String rtcUid;
    String userName;
    String userIcon;
    String role;
    String ext;
    String deviceId;
    final long joinTime = System.currentTimeMillis();
    boolean inRtc;
    /** Only for the answer to a join that ends in the waiting room. */
    boolean inWaitingRoom;
    int state = STATE_IN_ROOM;
    int inviteState;
    int inviteType;
    /** Custom properties, each {"value": ..., "time": ...}. */
    final Map<String, JsonObject> properties = new LinkedHashMap<>();
    /** Open streams by type ("audio", "video", "subVideo"), each {"value": 1}. */
    final Map<String, JsonObject> streams = new LinkedHashMap<>();
    /** Bans by kind ("chat", "audio", "video"), each in the wire form of a member's mute info. */
    final Map<String, JsonObject> mutes = new LinkedHashMap<>();
    String muteNotifyExt;
    long muteModifyTime;

    RoomMember(String userUuid, String rtcUid) {
        this.userUuid = userUuid;
        this.rtcUid = rtcUid;
    }

    boolean isManager() {
        return "host".equals(role) || "cohost".equals(role);
    }

    boolean isJoined() {
        return state != STATE_INVITING;
    }

    /** True while the ban of this kind stands (it has no end, or its end is still ahead). */
    boolean isBanned(String kind) {
        JsonObject mute = mutes.get(kind);
        if (mute == null || !mute.get("mute").getAsBoolean()) {
            return false;
        }
        return !mute.has("expireTime") || mute.get("expireTime").getAsLong() > System.currentTimeMillis();
    }

    /** The short form the events carry (MemberInfo). */
    JsonObject info() {
        JsonObject o = new JsonObject();
        o.addProperty("userUuid", userUuid);
        o.addProperty("rtcUid", rtcUid);
        o.addProperty("userName", userName);
        o.addProperty("userIcon", userIcon);
        o.addProperty("role", role);
        o.addProperty("ext", ext);
        o.addProperty("clientType", "UNKNOWN");
        o.addProperty("state", wireState());
        o.addProperty("subState", inviteState);
        o.addProperty("inviteType", inviteType);
        return o;
    }

    private int wireState() {
        if (state != STATE_IN_ROOM) {
            return state;
        }
        return inRtc ? STATE_IN_RTC : STATE_IN_ROOM;
    }

    /** The member's properties: "states", "mute" when ever banned, and the custom ones. */
    JsonObject propertiesJson(boolean inChatroom) {
        JsonObject o = new JsonObject();
        JsonObject states = new JsonObject();
        states.addProperty("isInRtcChannel", inRtc);
        states.addProperty("isInChatroom", inChatroom);
        o.add("states", states);
        if (!mutes.isEmpty()) {
            o.add("mute", muteJson(java.util.Collections.emptySet()));
        }
        properties.forEach((key, value) -> o.add(key, value.deepCopy()));
        return o;
    }

    /** The member's bans; the kinds given are marked modified. */
    JsonObject muteJson(java.util.Collection<String> modifiedKinds) {
        JsonObject o = new JsonObject();
        o.addProperty("muteOperation", mutes.values().stream().anyMatch(m -> m.get("mute").getAsBoolean()));
        mutes.forEach((kind, mute) -> {
            JsonObject copy = mute.deepCopy();
            copy.addProperty("modified", modifiedKinds.contains(kind));
            o.add(kind, copy);
        });
        o.addProperty("notifyExt", muteNotifyExt);
        o.addProperty("modifyTime", muteModifyTime);
        return o;
    }

    JsonObject streamsJson() {
        JsonObject o = new JsonObject();
        streams.forEach((type, value) -> o.add(type, value.deepCopy()));
        return o;
    }

    /** The full form (RoomMember); the RTC credentials go only to the member itself. */
    JsonObject toJson(boolean inChatroom, String rtcKey) {
        JsonObject o = info();
        o.add("properties", propertiesJson(inChatroom));
        o.add("streams", streamsJson());
        o.addProperty("inWaitingRoom", inWaitingRoom);
        if (rtcKey != null) {
            o.addProperty("rtcKey", rtcKey);
        }
        return o;
    }
}
