/* Part of the server stand-in (see StubServer): the seats of a room in the room service. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.RoomService.RoomError;

/** A room's seats, seat managers, pending seat requests and invitations. */
final class RoomSeats {
    static final int CLOSED = -1;
    static final int IDLE = 0;
    static final int WAITING = 1;
    static final int TAKEN = 2;
    /** How a user got on a seat (onSeatType). */
    static final int BY_REQUEST = 1;
    static final int BY_INVITATION = 2;

    static final class Seat {
        final int index;
        int status = IDLE;
        String userUuid;
        String userName;
        String icon;
        Integer onSeatType;
        long updated = System.currentTimeMillis();
        String ext;

        Seat(int index) {
            this.index = index;
        }

        void set(int status, RoomMember user, Integer onSeatType, String ext) {
            this.status = status;
            this.userUuid = user == null ? null : user.userUuid;
            this.userName = user == null ? null : user.userName;
            this.icon = user == null ? null : user.userIcon;
            this.onSeatType = onSeatType;
            this.ext = ext;
            this.updated = System.currentTimeMillis();
        }

        void clear() {
            set(IDLE, null, null, null);
        }
    }

    final String roomUuid;
    boolean init;
    /** 1: a request waits for a manager's approval; 0: it is granted at once. */
    int applyMode = 1;
    /** 1: an invitation waits for the user's answer; 0: the user takes the seat at once. */
    int inviteMode = 1;
    String creator;
    final List<String> managers = new ArrayList<>();
    final List<Seat> seats = new ArrayList<>();
    /** Pending requests and invitations: user to seat index. */
    final Map<String, Integer> requests = new LinkedHashMap<>();
    final Map<String, Integer> invitations = new LinkedHashMap<>();
    final Map<String, String> requestExts = new LinkedHashMap<>();

    RoomSeats(String roomUuid) {
        this.roomUuid = roomUuid;
    }

    void create(int count, String creator) {
        init = true;
        this.creator = creator;
        seats.clear();
        requests.clear();
        invitations.clear();
        requestExts.clear();
        for (int i = 1; i <= count; i++) {
            seats.add(new Seat(i));
        }
    }

    void destroy() {
        init = false;
        seats.clear();
        requests.clear();
        invitations.clear();
        requestExts.clear();
        managers.clear();
    }

    /** The room property "roomSeat". */
    JsonObject property() {
        JsonObject o = new JsonObject();
        o.addProperty("init", init);
        o.addProperty("seatCount", seats.size());
        o.addProperty("applyMode", applyMode);
        o.addProperty("inviteMode", inviteMode);
        return o;
    }

    Seat seat(int index) {
        if (index < 1 || index > seats.size()) {
            throw RoomService.badRequest("no seat " + index);
        }
        return seats.get(index - 1);
    }

    /** The seat the user sits on or waits for, or null. */
    Seat seatOf(String userUuid) {
        for (Seat seat : seats) {
            if (userUuid.equals(seat.userUuid)) {
                return seat;
            }
        }
        return null;
    }

    /** The seat asked for when it is free, else (none asked for) the first free one. */
    Seat free(Integer wanted) {
        if (!init) {
            throw new RoomError(RoomService.FORBIDDEN, "room has no seats");
        }
        if (wanted != null && wanted > 0) {
            Seat seat = seat(wanted);
            if (seat.status != IDLE) {
                throw new RoomError(RoomService.FORBIDDEN, "seat " + wanted + " is not free");
            }
            return seat;
        }
        for (Seat seat : seats) {
            if (seat.status == IDLE) {
                return seat;
            }
        }
        throw new RoomError(RoomService.FORBIDDEN, "no free seat");
    }

    JsonArray itemsJson() {
        JsonArray array = new JsonArray();
        for (Seat seat : seats) {
            JsonObject o = new JsonObject();
            o.addProperty("seatIndex", seat.index);
            o.addProperty("status", seat.status);
            o.addProperty("userUuid", seat.userUuid);
            o.addProperty("userName", seat.userName);
            o.addProperty("icon", seat.icon);
            o.addProperty("onSeatType", seat.onSeatType);
            o.addProperty("updated", seat.updated);
            o.addProperty("ext", seat.ext);
            array.add(o);
        }
        return array;
    }

    /** The seat info (SeatInfo): creator, managers and seats. */
    JsonObject infoJson() {
        JsonObject o = new JsonObject();
        o.addProperty("creator", creator);
        JsonArray list = new JsonArray();
        managers.forEach(list::add);
        o.add("managers", list);
        o.add("seatItems", itemsJson());
        return o;
    }
}
