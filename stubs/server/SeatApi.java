/* Part of the server stand-in (see StubServer): the room service's seat endpoints. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import server.RoomSeats.Seat;
import server.RoomService.Call;
import server.RoomService.RoomError;

/**
 * Seats: info, requests (submit, cancel, approve, reject), invitations (send, cancel, accept,
 * reject), kick, leave, open, close, managers. Every action goes to the room's members as a seat
 * action message (cmd 110, 112 to 119, 122), every seat change as the seat list (cmd 120).
 */
final class SeatApi {
    static final int APPROVE_REQUEST = 110;
    static final int CANCEL_INVITATION = 112;
    static final int REJECT_REQUEST = 113;
    static final int KICK = 114;
    static final int SUBMIT_REQUEST = 115;
    static final int CANCEL_REQUEST = 116;
    static final int REJECT_INVITATION = 117;
    static final int ACCEPT_INVITATION = 118;
    static final int LEAVE = 119;
    static final int SEND_INVITATION = 122;

    private final RoomService service;

    SeatApi(RoomService service) {
        this.service = service;
        String seat = "{ak}/v1/rooms/{r}/seat";
        service.route("GET", seat + "/info", c -> {
            Room room = service.room(c.var("r"));
            service.member(room, c.account);
            return room.seats.infoJson();
        });
        service.route("GET", seat + "/requests", this::requests);
        service.route("GET", seat + "/invitations", this::invitations);
        service.route("POST", seat + "/create", this::create);
        service.route("POST", seat + "/destroy", this::destroy);
        service.route("POST", seat + "/state", this::changeState);
        service.route("POST", seat + "/index/{i}", this::changeIndex);
        service.route("POST", seat + "/user/action", this::userAction);
        service.route("POST", seat + "/host/action", this::hostAction);
        service.route("POST", seat + "/manager", this::appointManager);
    }

    private static JsonObject seatUser(Room room, int seatIndex, RoomMember user, String ext) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", room.roomUuid);
        o.addProperty("seatIndex", seatIndex);
        o.addProperty("userUuid", user.userUuid);
        o.addProperty("userName", user.userName);
        o.addProperty("icon", user.userIcon);
        o.addProperty("ext", ext);
        return o;
    }

    /** A seat action message followed by the seat list. */
    private static void action(RoomService service, Room room, int cmd, int seatIndex, RoomMember user,
                               RoomMember operator, boolean autoAgree, String ext) {
        JsonObject data = new JsonObject();
        data.add("seatUser", seatUser(room, seatIndex, user, ext));
        data.add("operatorUser", seatUser(room, seatIndex, operator, null));
        data.addProperty("autoAgree", autoAgree);
        service.message(room, cmd, data, RoomService.joinedUuids(room));
    }

    private JsonElement requests(Call c) {
        Room room = service.room(c.var("r"));
        service.member(room, c.account);
        JsonArray list = new JsonArray();
        room.seats.requests.forEach((user, index) -> {
            RoomMember m = room.members.get(user);
            JsonObject o = new JsonObject();
            o.addProperty("seatIndex", index);
            o.addProperty("userUuid", user);
            o.addProperty("userName", m == null ? null : m.userName);
            o.addProperty("icon", m == null ? null : m.userIcon);
            o.addProperty("ext", room.seats.requestExts.get(user));
            list.add(o);
        });
        return list;
    }

    private JsonElement invitations(Call c) {
        Room room = service.room(c.var("r"));
        service.member(room, c.account);
        JsonArray list = new JsonArray();
        room.seats.invitations.forEach((user, index) -> {
            RoomMember m = room.members.get(user);
            JsonObject o = new JsonObject();
            o.addProperty("seatIndex", index);
            o.addProperty("userUuid", user);
            o.addProperty("userName", m == null ? null : m.userName);
            o.addProperty("icon", m == null ? null : m.userIcon);
            list.add(o);
        });
        return list;
    }

    private void seatProperty(Room room, RoomMember operator) {
        JsonObject value = room.seats.property();
        room.properties.put("roomSeat", value);
        JsonObject properties = new JsonObject();
        properties.add("roomSeat", value.deepCopy());
        JsonObject data = new JsonObject();
        data.add("properties", properties);
        data.add("operatorMember", operator == null ? null : operator.info());
        service.event(room, 10, data);
    }

    private JsonElement create(Call c) {
        Room room = service.room(c.var("r"));
        // The room's creator may create its first seats before joining it; else a manager.
        RoomMember operator = c.account.equals(room.seats.creator) && !room.seats.init
                ? room.joinedMember(c.account) : service.manager(room, c.account);
        Integer count = c.integer("seatCount");
        if (count == null || count < 1) {
            throw RoomService.badRequest("seatCount must be positive");
        }
        if (room.seats.init) {
            throw new RoomError(RoomService.FORBIDDEN, "seats exist already");
        }
        room.seats.create(count, c.account);
        seatProperty(room, operator);
        service.seatListMessage(room);
        return null;
    }

    private JsonElement destroy(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = service.manager(room, c.account);
        room.seats.destroy();
        seatProperty(room, operator);
        service.seatListMessage(room);
        return null;
    }

    /** Opens (action 1) or closes (action -1) seats; a seat in use does not close. */
    private JsonElement changeState(Call c) {
        Room room = service.room(c.var("r"));
        service.manager(room, c.account);
        int action = c.integer("action");
        JsonArray indices = c.body.getAsJsonArray("seatIndices");
        if (indices == null || (action != 1 && action != -1)) {
            throw RoomService.badRequest("seatIndices and action 1 or -1 are required");
        }
        for (JsonElement e : indices) {
            Seat seat = room.seats.seat(e.getAsInt());
            if (action == -1 && seat.status != RoomSeats.CLOSED && seat.status != RoomSeats.IDLE) {
                throw new RoomError(RoomService.FORBIDDEN, "seat " + seat.index + " is in use");
            }
        }
        for (JsonElement e : indices) {
            Seat seat = room.seats.seat(e.getAsInt());
            if (action == -1) {
                seat.set(RoomSeats.CLOSED, null, null, null);
            } else if (seat.status == RoomSeats.CLOSED) {
                seat.clear();
            }
        }
        service.seatListMessage(room);
        return null;
    }

    /** The caller moves from its seat to a free one. */
    private JsonElement changeIndex(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember m = service.member(room, c.account);
        Seat from = room.seats.seatOf(m.userUuid);
        if (from == null || from.status != RoomSeats.TAKEN) {
            throw new RoomError(RoomService.FORBIDDEN, "not on a seat");
        }
        Seat to = room.seats.free(Integer.parseInt(c.var("i")));
        to.set(RoomSeats.TAKEN, m, from.onSeatType, from.ext);
        from.clear();
        service.seatListMessage(room);
        return null;
    }

    private JsonElement userAction(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember m = service.member(room, c.account);
        RoomSeats seats = room.seats;
        Integer action = c.integer("action");
        if (action == null) {
            throw RoomService.badRequest("action is required");
        }
        switch (action) {
            case 1: { // submit a request
                if (seats.seatOf(m.userUuid) != null || seats.requests.containsKey(m.userUuid)) {
                    throw new RoomError(RoomService.FORBIDDEN, "already on or asking for a seat");
                }
                Seat seat = seats.free(c.integer("seatIndex"));
                String ext = c.string("ext");
                if (seats.applyMode == 0) {
                    seat.set(RoomSeats.TAKEN, m, RoomSeats.BY_REQUEST, ext);
                    action(service, room, APPROVE_REQUEST, seat.index, m, m, true, ext);
                } else {
                    seat.set(RoomSeats.WAITING, m, RoomSeats.BY_REQUEST, ext);
                    seats.requests.put(m.userUuid, seat.index);
                    seats.requestExts.put(m.userUuid, ext);
                    action(service, room, SUBMIT_REQUEST, seat.index, m, m, false, ext);
                }
                break;
            }
            case 2: { // cancel the request
                Integer index = seats.requests.remove(m.userUuid);
                if (index == null) {
                    throw new RoomError(RoomService.FORBIDDEN, "no seat request");
                }
                String ext = seats.requestExts.remove(m.userUuid);
                seats.seat(index).clear();
                action(service, room, CANCEL_REQUEST, index, m, m, false, ext);
                break;
            }
            case 3: // reject the invitation
            case 4: { // accept the invitation
                Integer index = seats.invitations.remove(m.userUuid);
                if (index == null) {
                    throw new RoomError(RoomService.FORBIDDEN, "no seat invitation");
                }
                Seat seat = seats.seat(index);
                if (action == 4) {
                    seat.set(RoomSeats.TAKEN, m, RoomSeats.BY_INVITATION, null);
                    action(service, room, ACCEPT_INVITATION, index, m, m, false, null);
                } else {
                    seat.clear();
                    action(service, room, REJECT_INVITATION, index, m, m, false, null);
                }
                break;
            }
            case 5: { // leave the seat
                Seat seat = seats.seatOf(m.userUuid);
                if (seat == null || seat.status != RoomSeats.TAKEN) {
                    throw new RoomError(RoomService.FORBIDDEN, "not on a seat");
                }
                seat.clear();
                action(service, room, LEAVE, seat.index, m, m, false, null);
                break;
            }
            default:
                throw RoomService.badRequest("unknown action " + action);
        }
        service.seatListMessage(room);
        return null;
    }

    /** A host, cohost or seat manager. */
    private RoomMember seatManager(Room room, String account) {
        RoomMember m = service.member(room, account);
        if (!m.isManager() && !room.seats.managers.contains(account)) {
            throw new RoomError(RoomService.FORBIDDEN, "no permission");
        }
        return m;
    }

    private JsonElement hostAction(Call c) {
        Room room = service.room(c.var("r"));
        RoomMember operator = seatManager(room, c.account);
        RoomSeats seats = room.seats;
        Integer action = c.integer("action");
        String userUuid = c.string("toUserUuid");
        if (action == null || userUuid == null) {
            throw RoomService.badRequest("action and toUserUuid are required");
        }
        RoomMember user = service.member(room, userUuid);
        switch (action) {
            case 1: // approve the request
            case 4: { // reject the request
                Integer index = seats.requests.remove(userUuid);
                if (index == null) {
                    throw new RoomError(RoomService.FORBIDDEN, "no seat request");
                }
                String ext = seats.requestExts.remove(userUuid);
                Seat seat = seats.seat(index);
                if (action == 1) {
                    seat.set(RoomSeats.TAKEN, user, RoomSeats.BY_REQUEST, ext);
                    action(service, room, APPROVE_REQUEST, index, user, operator, false, ext);
                } else {
                    seat.clear();
                    action(service, room, REJECT_REQUEST, index, user, operator, false, ext);
                }
                break;
            }
            case 2: { // invite
                if (seats.seatOf(userUuid) != null || seats.invitations.containsKey(userUuid)) {
                    throw new RoomError(RoomService.FORBIDDEN, "already on or invited to a seat");
                }
                Seat seat = seats.free(c.integer("seatIndex"));
                if (seats.inviteMode == 0) {
                    seat.set(RoomSeats.TAKEN, user, RoomSeats.BY_INVITATION, null);
                    action(service, room, SEND_INVITATION, seat.index, user, operator, false, null);
                    action(service, room, ACCEPT_INVITATION, seat.index, user, user, true, null);
                } else {
                    seat.set(RoomSeats.WAITING, user, RoomSeats.BY_INVITATION, null);
                    seats.invitations.put(userUuid, seat.index);
                    action(service, room, SEND_INVITATION, seat.index, user, operator, false, null);
                }
                break;
            }
            case 3: { // cancel the invitation
                Integer index = seats.invitations.remove(userUuid);
                if (index == null) {
                    throw new RoomError(RoomService.FORBIDDEN, "no seat invitation");
                }
                seats.seat(index).clear();
                action(service, room, CANCEL_INVITATION, index, user, operator, false, null);
                break;
            }
            case 5: { // kick off the seat
                Seat seat = seats.seatOf(userUuid);
                Integer wanted = c.integer("seatIndex");
                if (seat == null || seat.status != RoomSeats.TAKEN
                        || (wanted != null && wanted > 0 && wanted != seat.index)) {
                    throw new RoomError(RoomService.FORBIDDEN, "user not on the seat");
                }
                seat.clear();
                action(service, room, KICK, seat.index, user, operator, false, null);
                break;
            }
            default:
                throw RoomService.badRequest("unknown action " + action);
        }
        service.seatListMessage(room);
        return null;
    }

    private JsonElement appointManager(Call c) {
        Room room = service.room(c.var("r"));
        service.manager(room, c.account);
        String userUuid = c.string("userUuid");
        Integer action = c.integer("action");
        if (userUuid == null || action == null || (action != 1 && action != -1)) {
            throw RoomService.badRequest("userUuid and action 1 or -1 are required");
        }
        service.member(room, userUuid);
        boolean changed = action == 1 ? !room.seats.managers.contains(userUuid) && room.seats.managers.add(userUuid)
                : room.seats.managers.remove(userUuid);
        if (changed) {
            JsonObject data = new JsonObject();
            data.addProperty("uuid", room.roomUuid);
            data.addProperty("userUuid", userUuid);
            data.addProperty("action", action);
            service.message(room, 121, data, RoomService.joinedUuids(room));
        }
        return null;
    }

    /** A member leaving the room gives up its seat, request and invitation. */
    static void memberGone(RoomService service, Room room, RoomMember m) {
        RoomSeats seats = room.seats;
        boolean changed = false;
        Integer request = seats.requests.remove(m.userUuid);
        if (request != null) {
            String ext = seats.requestExts.remove(m.userUuid);
            seats.seat(request).clear();
            action(service, room, CANCEL_REQUEST, request, m, m, false, ext);
            changed = true;
        }
        Integer invitation = seats.invitations.remove(m.userUuid);
        if (invitation != null) {
            seats.seat(invitation).clear();
            action(service, room, REJECT_INVITATION, invitation, m, m, false, null);
            changed = true;
        }
        Seat seat = seats.seatOf(m.userUuid);
        if (seat != null) {
            seat.clear();
            action(service, room, LEAVE, seat.index, m, m, false, null);
            changed = true;
        }
        seats.managers.remove(m.userUuid);
        if (changed) {
            service.seatListMessage(room);
        }
    }
}
