/*
 * Part of the server stand-in (see StubServer): the IM relay, standing in for the IM server that
 * the IM client SDK stand-in (com.netease.nimlib.relay.RelayClient) talks to. State in memory:
 * sessions, chatrooms with their members and messages, one-to-one conversations, per-account queues
 * of incoming events (fetched by the client's long poll GET /im/poll) and uploaded files.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * HTTP paths (all under /im/; JSON in and out, answer {"code":200,...} or {"code":N,"message":...};
 * after login the client sends its session in the header X-IM-Session):
 * <pre>
 * POST login                  {account, token}             -> {session}; 302 wrong account or token
 * POST logout
 * GET  poll?wait=MS           -> {events:[{type, ...}]}; 401 unknown session; 417 {reason} session ended
 * POST chatroom/enter         {roomId, nick, avatar, tags, notifyTargetTags, token?}
 * POST chatroom/exit          {roomId}
 * POST chatroom/send          {roomId, uuid, msgType, content, attach, remoteExt, toAccounts, resend} -> {msg}
 * POST chatroom/members       {roomId, type, time, limit}  -> {members}
 * POST chatroom/membersByIds  {roomId, accounts}           -> {members}
 * POST chatroom/updateTags    {roomId, tags, notifyTargetTags?}
 * POST chatroom/updateMyInfo  {roomId, nick, needNotify}
 * POST chatroom/history       {roomId, startTime, limit, direction, types} -> {messages}
 * POST chatroom/historyByTags {roomId, tags, types, fromTime, toTime, limit, reverse} -> {messages}
 * POST session/unread         {sessionId, sessionType}     -> {messages}
 * POST session/clearUnread    {sessionId, sessionType}
 * POST session/deleteMsgs     {uuids}                      -> {time}
 * POST session/clearHistory   {sessionId, sessionType, sync}
 * POST session/history        {sessionId, sessionType, fromTime, toTime, limit, direction} -> {messages}
 * POST nos/upload?name=N&amp;mime=M  (the file's bytes)    -> {url, size, md5}
 * GET  nos/file/ID/NAME       the uploaded bytes
 * </pre>
 * Event types: chatroomMsg {msg}, p2pMsg {msg}, recent {contact}, passthrough {data},
 * msgDeleted {msg}, sessionCleared {option}.
 */
public final class ImRelay {
    public static final String SESSION_HEADER = "X-IM-Session";
    private static final long POLL_MAX_MS = 25000;
    private static final int DEFAULT_LIMIT = 100;

    /** A message as the relay keeps and sends it (the IM client reads the same fields). */
    public static final class Msg {
        public String uuid;
        /** The chatroom id; for P2P the other account (from the holder's side). */
        public String sessionId;
        /** "ChatRoom" or "P2P". */
        public String sessionType;
        /** "text", "image", "file", "notification" or "custom". */
        public String msgType;
        public String fromAccount;
        public String fromNick;
        public String senderNick;
        public String senderAvatar;
        public long time;
        /** The text of a text message. */
        public String content;
        /** The attachment's JSON text; the data of a custom message. */
        public String attach;
        public Map<String, Object> remoteExt;
        public List<String> toAccounts;
        /** The sender's chatroom tags when it sent the message. */
        public List<String> tags;

        Msg copyFor(String session) {
            Msg copy = new Gson().fromJson(new Gson().toJson(this), Msg.class);
            copy.sessionId = session;
            return copy;
        }

        @Override
        public String toString() {
            return "Msg{" + sessionType + ":" + sessionId + " " + msgType + " from " + fromAccount
                    + (content != null ? " \"" + content + "\"" : "") + (attach != null ? " " + attach : "") + "}";
        }
    }

    private static final class Session {
        final String token = UUID.randomUUID().toString();
        final String account;
        final Set<String> rooms = new LinkedHashSet<>();
        /** Why the relay ended it (a StatusCode name), told at the next poll. */
        String ended;

        Session(String account) {
            this.account = account;
        }
    }

    private static final class Conversation {
        final List<Msg> messages = new ArrayList<>();
        int unread;
    }

    private static final class Inbox {
        final Deque<JsonObject> pending = new ArrayDeque<>();
        final List<Msg> received = new ArrayList<>();
        final Map<String, Conversation> conversations = new LinkedHashMap<>();

        Conversation conversation(String contact) {
            return conversations.computeIfAbsent(contact, c -> new Conversation());
        }
    }

    private static final class Member {
        String roomId;
        String account;
        String nick;
        String avatar;
        String memberType;
        long enterTime;
        long updateTime;
        boolean online;
        transient List<String> tags = Collections.emptyList();
        transient String notifyTargetTags;
    }

    private static final class Chatroom {
        final String id;
        String creator;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<Msg> history = new ArrayList<>();
        /** While the chat is banned, the accounts that may still send (else null). */
        Set<String> banExempt;
        /** Chat-banned accounts and when their ban ends (ms). */
        final Map<String, Long> bannedUntil = new HashMap<>();

        Chatroom(String id) {
            this.id = id;
        }

        List<Member> online() {
            return members.values().stream().filter(m -> m.online).collect(Collectors.toList());
        }
    }

    private static final class StoredFile {
        final String name;
        final String mime;
        final byte[] data;

        StoredFile(String name, String mime, byte[] data) {
            this.name = name;
            this.mime = mime;
            this.data = data;
        }
    }

    private final Accounts accounts;
    private final Gson gson = new Gson();
    /** Guards all state below; pollers wait on it. */
    private final Object lock = new Object();
    /**
     * All sessions, chatrooms, messages and files live only in these maps and are gone when the
     * process stops, unlike the IM service, which keeps message history on its side across
     * restarts.
     */
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> active = new HashMap<>();
    private final Map<String, Inbox> inboxes = new HashMap<>();
    private final Map<String, Chatroom> chatrooms = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private long lastTime;
    /** Hears accounts enter (true) and exit (false) chatrooms, on its own thread outside the lock. */
    private volatile Presence presence;
    private final ExecutorService presenceNotices = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "im-presence");
        thread.setDaemon(true);
        return thread;
    });

    /** Told when an account enters or exits a chatroom. */
    public interface Presence {
        void changed(String chatroomId, String account, boolean in);
    }

    ImRelay(Accounts accounts) {
        this.accounts = accounts;
    }

    void register(HttpServer http) {
        http.createContext("/im/", this::handle);
    }

    // ---- for the room service and tests ----

    void onPresence(Presence listener) {
        presence = listener;
    }

    /** Bans the chatroom's chat for all but the exempt accounts; null lifts the ban. */
    public void banChat(String chatroomId, Collection<String> exempt) {
        synchronized (lock) {
            room(chatroomId).banExempt = exempt == null ? null : new HashSet<>(exempt);
        }
    }

    /** Bans the account's chat in the chatroom until then (ms); 0 lifts the ban. */
    public void banMemberChat(String chatroomId, String account, long until) {
        synchronized (lock) {
            room(chatroomId).bannedUntil.put(account, until);
        }
    }

    /** Passthrough data to the account's client, if it is online. */
    public void passthrough(String fromAccount, String toAccount, String body) {
        synchronized (lock) {
            JsonObject data = new JsonObject();
            data.addProperty("fromAccid", fromAccount);
            data.addProperty("toAccid", toAccount);
            data.addProperty("body", body);
            data.addProperty("time", now());
            deliver(toAccount, event("passthrough", "data", data), false);
        }
    }

    /** A custom message with this data from the account to every member now in the chatroom. */
    public void chatroomCustomMessage(String chatroomId, String fromAccount, String attachStr) {
        synchronized (lock) {
            Chatroom room = room(chatroomId);
            Msg msg = chatroomMessage(room, fromAccount, "custom", null, attachStr, null, null);
            for (Member member : room.online()) {
                deliverChatroom(member.account, msg);
            }
        }
    }

    /** A one-to-one custom message; kept for the receiver until its client fetches it. */
    public void p2pCustomMessage(String fromAccount, String toAccount, String attachment) {
        synchronized (lock) {
            Msg msg = new Msg();
            msg.uuid = newUuid();
            msg.sessionType = "P2P";
            msg.msgType = "custom";
            msg.fromAccount = fromAccount;
            msg.time = now();
            msg.attach = attachment;
            Msg received = msg.copyFor(fromAccount);
            Conversation conversation = inbox(toAccount).conversation(fromAccount);
            conversation.messages.add(received);
            conversation.unread++;
            inbox(fromAccount).conversation(toAccount).messages.add(msg.copyFor(toAccount));
            inbox(toAccount).received.add(received);
            deliver(toAccount, event("p2pMsg", "msg", gson.toJsonTree(received)), true);
            deliver(toAccount, recentEvent(toAccount, fromAccount), true);
            deliver(fromAccount, recentEvent(fromAccount, toAccount), false);
        }
    }

    /** The accounts now in the chatroom. */
    public List<String> chatroomMembers(String chatroomId) {
        synchronized (lock) {
            Chatroom room = chatrooms.get(chatroomId);
            return room == null ? new ArrayList<>()
                    : room.online().stream().map(m -> m.account).collect(Collectors.toList());
        }
    }

    /** Removes the account from the chatroom; it and the members are told (ChatRoomMemberKicked). */
    public void kickFromChatroom(String chatroomId, String account) {
        synchronized (lock) {
            Chatroom room = chatrooms.get(chatroomId);
            Member member = room == null ? null : room.members.get(account);
            if (member == null || !member.online) {
                return;
            }
            room.members.remove(account);
            Session session = active.get(account);
            if (session != null) {
                session.rooms.remove(chatroomId);
            }
            notification(room, "ChatRoomMemberKicked", null, member, member.notifyTargetTags,
                    Collections.singletonList(account), null);
        }
    }

    /** Enters the chatroom for an account that has no client (its messages go to received()). */
    public void enterChatroom(String chatroomId, String account, String nick) {
        synchronized (lock) {
            enter(room(chatroomId), account, nick, null, null, null, null);
        }
    }

    /**
     * Sends a text message to the chatroom as the account, like the room library of its client
     * would: with the sender's account in the extension ("fromAccount").
     */
    public void sendChatroomText(String chatroomId, String fromAccount, String text) {
        synchronized (lock) {
            Chatroom room = room(chatroomId);
            Map<String, Object> extension = new LinkedHashMap<>();
            extension.put("fromAccount", fromAccount);
            Msg msg = chatroomMessage(room, fromAccount, "text", text, null, extension, null);
            sendToMembers(room, msg);
        }
    }

    /** Recalls a chatroom message: it leaves the history and the members are told (ChatRoomRecall). */
    public void recallChatroomMessage(String chatroomId, String operatorAccount, String msgUuid) {
        synchronized (lock) {
            Chatroom room = chatrooms.get(chatroomId);
            if (room == null || !room.history.removeIf(m -> msgUuid.equals(m.uuid))) {
                return;
            }
            notification(room, "ChatRoomRecall", operatorAccount, room.members.get(operatorAccount), null,
                    Collections.emptyList(), msgUuid);
        }
    }

    /** Puts the account's client offline (its status becomes KICKOUT). */
    public void kickOut(String account) {
        synchronized (lock) {
            Session session = active.get(account);
            if (session != null) {
                endSession(session, "KICKOUT");
            }
        }
    }

    /** All messages of the chatroom, oldest first (also notifications and custom messages). */
    public List<Msg> chatroomHistory(String chatroomId) {
        synchronized (lock) {
            Chatroom room = chatrooms.get(chatroomId);
            return room == null ? new ArrayList<>() : new ArrayList<>(room.history);
        }
    }

    /** The chatroom and one-to-one messages the account has received, oldest first. */
    public List<Msg> received(String account) {
        synchronized (lock) {
            return new ArrayList<>(inbox(account).received);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/im/".length());
            if (path.startsWith("nos/file/")) {
                download(exchange, path.substring("nos/file/".length()));
                return;
            }
            if (path.equals("nos/upload")) {
                sendJson(exchange, upload(exchange));
                return;
            }
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String token = exchange.getRequestHeaders().getFirst(SESSION_HEADER);
            JsonObject answer;
            if (path.equals("login")) {
                answer = login(body);
            } else if (path.equals("poll")) {
                String wait = query(exchange, "wait");
                answer = poll(token, wait == null ? POLL_MAX_MS : Long.parseLong(wait));
            } else {
                synchronized (lock) {
                    Session session = token == null ? null : sessions.get(token);
                    answer = session == null || session.ended != null ? error(401, "not logged in")
                            : route(path, session, body);
                }
            }
            sendJson(exchange, answer);
        } catch (RuntimeException e) {
            sendJson(exchange, error(414, "bad request: " + e));
        }
    }

    private JsonObject route(String path, Session session, JsonObject body) {
        String account = session.account;
        switch (path) {
            case "logout":
                endSession(session, null);
                return ok();
            case "chatroom/enter":
                return enterRequest(session, body);
            case "chatroom/exit": {
                Chatroom room = chatrooms.get(str(body, "roomId"));
                if (room != null) {
                    exit(room, account);
                }
                session.rooms.remove(str(body, "roomId"));
                return ok();
            }
            case "chatroom/send":
                return send(account, body);
            case "chatroom/members":
                return members(body);
            case "chatroom/membersByIds":
                return membersByIds(body);
            case "chatroom/updateTags": {
                Member member = onlineMember(str(body, "roomId"), account);
                if (member == null) {
                    return error(404, "not in chatroom " + str(body, "roomId"));
                }
                member.tags = tags(str(body, "tags"));
                if (str(body, "notifyTargetTags") != null) {
                    member.notifyTargetTags = str(body, "notifyTargetTags");
                }
                member.updateTime = now();
                return ok();
            }
            case "chatroom/updateMyInfo":
                return updateMyInfo(account, body);
            case "chatroom/history":
                return history(body);
            case "chatroom/historyByTags":
                return historyByTags(body);
            case "session/unread":
            case "session/clearUnread":
            case "session/clearHistory":
            case "session/history":
                return conversationRequest(path, account, body);
            case "session/deleteMsgs":
                return deleteMessages(account, body);
            default:
                return error(404, "no such path: /im/" + path);
        }
    }

    private JsonObject login(JsonObject body) {
        String account = str(body, "account");
        if (!accounts.check(account, str(body, "token"))) {
            return error(302, "wrong account or token");
        }
        synchronized (lock) {
            // Only one session per account is kept here, so any new login ends the old one
            // whatever device it came from, while the IM service can keep clients on different
            // devices logged in together.
            Session old = active.get(account);
            if (old != null) {
                endSession(old, "KICK_BY_OTHER_CLIENT");
            }
            Session session = new Session(account);
            sessions.put(session.token, session);
            active.put(account, session);
            // what was queued while offline: only one-to-one messages and their conversations stay
            inbox(account).pending.removeIf(e -> {
                String type = e.get("type").getAsString();
                return !type.equals("p2pMsg") && !type.equals("recent");
            });
            JsonObject answer = ok();
            answer.addProperty("session", session.token);
            answer.addProperty("account", account);
            return answer;
        }
    }

    /** Ends the session: it leaves its chatrooms; a reason is told at its next poll. */
    private void endSession(Session session, String reason) {
        for (String roomId : new ArrayList<>(session.rooms)) {
            Chatroom room = chatrooms.get(roomId);
            if (room != null) {
                exit(room, session.account);
            }
        }
        session.rooms.clear();
        if (active.get(session.account) == session) {
            active.remove(session.account);
        }
        session.ended = reason;
        if (reason == null) {
            sessions.remove(session.token);
        }
        lock.notifyAll();
    }

    private JsonObject poll(String token, long waitMs) {
        synchronized (lock) {
            Session session = token == null ? null : sessions.get(token);
            if (session == null) {
                return error(401, "unknown session");
            }
            Inbox inbox = inbox(session.account);
            long deadline = System.currentTimeMillis() + Math.max(0, Math.min(waitMs, POLL_MAX_MS));
            try {
                while (session.ended == null && inbox.pending.isEmpty() && sessions.get(token) == session) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (session.ended != null) {
                sessions.remove(token);
                JsonObject answer = error(417, "session ended");
                answer.addProperty("reason", session.ended);
                return answer;
            }
            if (sessions.get(token) != session) {
                return error(401, "unknown session");
            }
            JsonArray events = new JsonArray();
            while (!inbox.pending.isEmpty()) {
                events.add(inbox.pending.poll());
            }
            JsonObject answer = ok();
            answer.add("events", events);
            return answer;
        }
    }

    // ---- chatrooms ----

    private JsonObject enterRequest(Session session, JsonObject body) {
        String roomId = str(body, "roomId");
        if (roomId == null || roomId.isEmpty()) {
            return error(414, "no roomId");
        }
        String token = str(body, "token");
        if (token != null && !accounts.check(session.account, token)) {
            return error(302, "wrong chatroom token");
        }
        enter(room(roomId), session.account, str(body, "nick"), str(body, "avatar"), str(body, "tags"),
                str(body, "notifyTargetTags"), session);
        return ok();
    }

    private void enter(Chatroom room, String account, String nick, String avatar, String tags,
                       String notifyTargetTags, Session session) {
        long time = now();
        if (room.creator == null) {
            room.creator = account;
        }
        Member member = room.members.get(account);
        boolean wasOnline = member != null && member.online;
        if (member == null) {
            member = new Member();
            member.roomId = room.id;
            member.account = account;
            member.memberType = account.equals(room.creator) ? "CREATOR" : "GUEST";
            member.updateTime = time;
            room.members.put(account, member);
        }
        if (nick != null) {
            member.nick = nick;
        }
        if (avatar != null) {
            member.avatar = avatar;
        }
        if (tags != null) {
            member.tags = tags(tags);
        }
        member.notifyTargetTags = notifyTargetTags;
        member.online = true;
        member.enterTime = time;
        if (session != null) {
            session.rooms.add(room.id);
        }
        if (!wasOnline) {
            notification(room, "ChatRoomMemberIn", account, member, member.notifyTargetTags,
                    Collections.emptyList(), null);
            tellPresence(room.id, account, true);
        }
    }

    /** A guest is gone when it leaves; the creator stays a (fixed, offline) member. */
    private void exit(Chatroom room, String account) {
        Member member = room.members.get(account);
        if (member == null || !member.online) {
            return;
        }
        if ("CREATOR".equals(member.memberType)) {
            member.online = false;
        } else {
            room.members.remove(account);
        }
        notification(room, "ChatRoomMemberExit", account, member, member.notifyTargetTags,
                Collections.emptyList(), null);
        tellPresence(room.id, account, false);
    }

    private void tellPresence(String chatroomId, String account, boolean in) {
        Presence listener = presence;
        if (listener != null) {
            presenceNotices.execute(() -> listener.changed(chatroomId, account, in));
        }
    }

    private JsonObject send(String account, JsonObject body) {
        String roomId = str(body, "roomId");
        Member member = onlineMember(roomId, account);
        if (member == null) {
            return error(404, "not in chatroom " + roomId);
        }
        String type = str(body, "msgType");
        if (!Arrays.asList("text", "image", "file", "custom").contains(type)) {
            return error(414, "cannot send a message of type " + type);
        }
        Chatroom room = chatrooms.get(roomId);
        if (room.bannedUntil.getOrDefault(account, 0L) > System.currentTimeMillis()) {
            return error(13004, "chat banned");
        }
        if (room.banExempt != null && !room.banExempt.contains(account)) {
            return error(13006, "chatroom chat banned");
        }
        String uuid = str(body, "uuid");
        if (body.has("resend") && body.get("resend").getAsBoolean()) {
            for (Msg old : room.history) {
                if (old.uuid.equals(uuid)) {
                    JsonObject answer = ok();
                    answer.add("msg", gson.toJsonTree(old));
                    return answer;
                }
            }
        }
        Map<String, Object> remoteExt = body.has("remoteExt") && body.get("remoteExt").isJsonObject()
                ? gson.fromJson(body.get("remoteExt"), new TypeToken<Map<String, Object>>() { }.getType()) : null;
        List<String> toAccounts = body.has("toAccounts") && body.get("toAccounts").isJsonArray()
                ? gson.fromJson(body.get("toAccounts"), new TypeToken<List<String>>() { }.getType()) : null;
        Msg msg = chatroomMessage(room, account, type, str(body, "content"), str(body, "attach"), remoteExt, toAccounts);
        if (uuid != null) {
            msg.uuid = uuid;
        }
        sendToMembers(room, msg);
        JsonObject answer = ok();
        answer.add("msg", gson.toJsonTree(msg));
        return answer;
    }

    /** To the online members but the sender; with toAccounts only to those. */
    private void sendToMembers(Chatroom room, Msg msg) {
        for (Member member : room.online()) {
            if (member.account.equals(msg.fromAccount)) {
                continue;
            }
            if (msg.toAccounts != null && !msg.toAccounts.isEmpty() && !msg.toAccounts.contains(member.account)) {
                continue;
            }
            deliverChatroom(member.account, msg);
        }
    }

    private Msg chatroomMessage(Chatroom room, String from, String type, String content, String attach,
                                Map<String, Object> remoteExt, List<String> toAccounts) {
        Member sender = room.members.get(from);
        Msg msg = new Msg();
        msg.uuid = newUuid();
        msg.sessionId = room.id;
        msg.sessionType = "ChatRoom";
        msg.msgType = type;
        msg.fromAccount = from;
        msg.fromNick = sender == null ? null : sender.nick;
        msg.senderNick = msg.fromNick;
        msg.senderAvatar = sender == null ? null : sender.avatar;
        msg.time = now();
        msg.content = content;
        msg.attach = attach;
        msg.remoteExt = remoteExt;
        msg.toAccounts = toAccounts;
        msg.tags = sender == null ? Collections.emptyList() : new ArrayList<>(sender.tags);
        room.history.add(msg);
        return msg;
    }

    /**
     * A notification message in the chatroom, to the online members that the tag expression
     * matches (all when it is null) and to the extra accounts.
     */
    private void notification(Chatroom room, String type, String operator, Member target, String tagExpression,
                              Collection<String> extra, String msgUuid) {
        Member op = operator == null ? null : room.members.get(operator);
        String opNick = op != null ? op.nick : operator != null && target != null && operator.equals(target.account)
                ? target.nick : null;
        JsonObject attach = new JsonObject();
        attach.addProperty("type", type);
        attach.addProperty("operator", operator);
        attach.addProperty("operatorNick", opNick);
        JsonArray targets = new JsonArray();
        JsonArray targetNicks = new JsonArray();
        if (target != null) {
            targets.add(target.account);
            targetNicks.add(target.nick == null ? "" : target.nick);
        }
        attach.add("targets", targets);
        attach.add("targetNicks", targetNicks);
        if (msgUuid != null) {
            attach.addProperty("msgUuid", msgUuid);
        }
        Msg msg = new Msg();
        msg.uuid = newUuid();
        msg.sessionId = room.id;
        msg.sessionType = "ChatRoom";
        msg.msgType = "notification";
        msg.fromAccount = operator;
        msg.fromNick = opNick;
        msg.senderNick = opNick;
        msg.senderAvatar = op == null ? null : op.avatar;
        msg.time = now();
        msg.attach = attach.toString();
        room.history.add(msg);
        Set<String> to = new LinkedHashSet<>();
        for (Member member : room.online()) {
            if (matches(tagExpression, member.tags)) {
                to.add(member.account);
            }
        }
        to.addAll(extra);
        for (String account : to) {
            deliverChatroom(account, msg);
        }
    }

    private JsonObject members(JsonObject body) {
        Chatroom room = chatrooms.get(str(body, "roomId"));
        String type = str(body, "type");
        long time = body.has("time") ? body.get("time").getAsLong() : 0;
        int limit = limit(body);
        List<Member> list = new ArrayList<>();
        if (room != null) {
            Predicate<Member> guest = m -> "GUEST".equals(m.memberType);
            if ("GUEST_ASC".equals(type)) {
                list = room.online().stream().filter(guest).filter(m -> m.enterTime > time)
                        .sorted(Comparator.comparingLong(m -> m.enterTime)).collect(Collectors.toList());
            } else if ("GUEST_DESC".equals(type)) {
                long before = time == 0 ? Long.MAX_VALUE : time;
                list = room.online().stream().filter(guest).filter(m -> m.enterTime < before)
                        .sorted(Comparator.comparingLong((Member m) -> m.enterTime).reversed()).collect(Collectors.toList());
            } else if ("NORMAL".equals(type) || "ONLINE_NORMAL".equals(type)) {
                long before = time == 0 ? Long.MAX_VALUE : time;
                boolean onlineOnly = "ONLINE_NORMAL".equals(type);
                list = room.members.values().stream().filter(guest.negate()).filter(m -> !onlineOnly || m.online)
                        .filter(m -> m.updateTime < before)
                        .sorted(Comparator.comparingLong((Member m) -> m.updateTime).reversed()).collect(Collectors.toList());
            } else {
                return error(414, "unknown member query type " + type);
            }
        }
        JsonObject answer = ok();
        answer.add("members", gson.toJsonTree(list.subList(0, Math.min(limit, list.size()))));
        return answer;
    }

    private JsonObject membersByIds(JsonObject body) {
        Chatroom room = chatrooms.get(str(body, "roomId"));
        List<Member> list = new ArrayList<>();
        if (room != null && body.has("accounts") && body.get("accounts").isJsonArray()) {
            for (JsonElement account : body.getAsJsonArray("accounts")) {
                Member member = room.members.get(account.getAsString());
                if (member != null) {
                    list.add(member);
                }
            }
        }
        JsonObject answer = ok();
        answer.add("members", gson.toJsonTree(list));
        return answer;
    }

    private JsonObject updateMyInfo(String account, JsonObject body) {
        Member member = onlineMember(str(body, "roomId"), account);
        if (member == null) {
            return error(404, "not in chatroom " + str(body, "roomId"));
        }
        String nick = str(body, "nick");
        if (nick != null) {
            member.nick = nick;
        }
        member.updateTime = now();
        if (body.has("needNotify") && body.get("needNotify").getAsBoolean()) {
            notification(chatrooms.get(member.roomId), "ChatRoomMyRoomRoleUpdated", account, member, null,
                    Collections.emptyList(), null);
        }
        return ok();
    }

    private JsonObject history(JsonObject body) {
        Chatroom room = chatrooms.get(str(body, "roomId"));
        Set<String> types = types(body);
        long start = body.has("startTime") ? body.get("startTime").getAsLong() : 0;
        boolean newer = "QUERY_NEW".equals(str(body, "direction"));
        List<Msg> list = new ArrayList<>();
        if (room != null) {
            long before = start == 0 ? Long.MAX_VALUE : start;
            list = room.history.stream().filter(m -> types.isEmpty() || types.contains(m.msgType))
                    .filter(m -> newer ? m.time > start : m.time < before).collect(Collectors.toList());
            if (!newer) {
                Collections.reverse(list);
            }
        }
        return messages(list, limit(body));
    }

    private JsonObject historyByTags(JsonObject body) {
        Chatroom room = chatrooms.get(str(body, "roomId"));
        Set<String> types = types(body);
        Set<String> tags = new HashSet<>();
        if (body.has("tags") && body.get("tags").isJsonArray()) {
            body.getAsJsonArray("tags").forEach(t -> tags.add(t.getAsString()));
        }
        long from = body.has("fromTime") ? body.get("fromTime").getAsLong() : 0;
        long to = body.has("toTime") && body.get("toTime").getAsLong() != 0 ? body.get("toTime").getAsLong() : Long.MAX_VALUE;
        boolean oldestFirst = body.has("reverse") && body.get("reverse").getAsBoolean();
        List<Msg> list = new ArrayList<>();
        if (room != null) {
            list = room.history.stream().filter(m -> types.isEmpty() || types.contains(m.msgType))
                    .filter(m -> m.time >= from && m.time <= to)
                    .filter(m -> m.tags != null && m.tags.stream().anyMatch(tags::contains)).collect(Collectors.toList());
            if (!oldestFirst) {
                Collections.reverse(list);
            }
        }
        return messages(list, limit(body));
    }

    // ---- one-to-one conversations ----

    private JsonObject conversationRequest(String path, String account, JsonObject body) {
        if (!"P2P".equals(str(body, "sessionType"))) {
            return error(414, "only P2P conversations are kept, not " + str(body, "sessionType"));
        }
        String contact = str(body, "sessionId");
        Conversation conversation = inbox(account).conversation(contact);
        switch (path) {
            case "session/unread": {
                List<Msg> all = conversation.messages;
                return messages(new ArrayList<>(all.subList(all.size() - Math.min(conversation.unread, all.size()), all.size())),
                        Integer.MAX_VALUE);
            }
            case "session/clearUnread":
                conversation.unread = 0;
                deliver(account, recentEvent(account, contact), false);
                return ok();
            case "session/clearHistory":
                conversation.messages.clear();
                conversation.unread = 0;
                if (body.has("sync") && body.get("sync").getAsBoolean()) {
                    JsonObject option = new JsonObject();
                    option.addProperty("sessionId", contact);
                    option.addProperty("sessionType", "P2P");
                    deliver(account, event("sessionCleared", "option", option), false);
                }
                return ok();
            default: {
                long from = body.has("fromTime") ? body.get("fromTime").getAsLong() : 0;
                long to = body.has("toTime") && body.get("toTime").getAsLong() != 0
                        ? body.get("toTime").getAsLong() : Long.MAX_VALUE;
                List<Msg> list = conversation.messages.stream().filter(m -> m.time >= from && m.time <= to)
                        .collect(Collectors.toList());
                if (!"BACKWARD".equals(str(body, "direction"))) {
                    Collections.reverse(list);
                }
                return messages(list, limit(body));
            }
        }
    }

    private JsonObject deleteMessages(String account, JsonObject body) {
        Set<String> uuids = new HashSet<>();
        if (body.has("uuids") && body.get("uuids").isJsonArray()) {
            body.getAsJsonArray("uuids").forEach(u -> uuids.add(u.getAsString()));
        }
        for (Conversation conversation : inbox(account).conversations.values()) {
            int firstUnread = conversation.messages.size() - conversation.unread;
            int index = 0;
            for (Iterator<Msg> it = conversation.messages.iterator(); it.hasNext(); index++) {
                Msg msg = it.next();
                if (uuids.contains(msg.uuid)) {
                    it.remove();
                    if (index >= firstUnread) {
                        conversation.unread--;
                    }
                    deliver(account, event("msgDeleted", "msg", gson.toJsonTree(msg)), false);
                }
            }
        }
        JsonObject answer = ok();
        answer.addProperty("time", now());
        return answer;
    }

    /** The conversation as it now stands, as a "recent" event; null while it has no messages. */
    private JsonObject recentEvent(String owner, String contact) {
        Conversation conversation = inbox(owner).conversation(contact);
        if (conversation.messages.isEmpty()) {
            return null;
        }
        Msg last = conversation.messages.get(conversation.messages.size() - 1);
        String content = "custom".equals(last.msgType) ? last.attach : last.content;
        JsonObject recent = new JsonObject();
        recent.addProperty("contactId", contact);
        recent.addProperty("sessionType", "P2P");
        recent.addProperty("time", last.time);
        recent.addProperty("recentMessageId", last.uuid);
        recent.addProperty("fromAccount", last.fromAccount);
        recent.addProperty("fromNick", last.fromNick);
        recent.addProperty("unreadCount", conversation.unread);
        recent.addProperty("content", content == null ? "" : content);
        return event("recent", "contact", recent);
    }

    // ---- files ----

    private JsonObject upload(HttpExchange exchange) throws IOException {
        String name = query(exchange, "name");
        String mime = query(exchange, "mime");
        byte[] data = exchange.getRequestBody().readAllBytes();
        String id = newUuid();
        synchronized (lock) {
            files.put(id, new StoredFile(name == null ? id : name, mime == null ? "application/octet-stream" : mime, data));
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        JsonObject answer = ok();
        answer.addProperty("url", "http://" + host + "/im/nos/file/" + id + "/"
                + URLEncoder.encode(name == null ? id : name, "UTF-8").replace("+", "%20"));
        answer.addProperty("size", data.length);
        answer.addProperty("md5", md5(data));
        return answer;
    }

    private void download(HttpExchange exchange, String rest) throws IOException {
        String id = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
        StoredFile file;
        synchronized (lock) {
            file = files.get(id);
        }
        if (file == null) {
            send(exchange, 404, "no such file".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        send(exchange, 200, file.data, file.mime);
    }

    // ---- helpers ----

    private Chatroom room(String id) {
        // Any id makes a chatroom here the first time it is used, unlike the IM service, where a
        // chatroom has to be created before an account can enter it.
        return chatrooms.computeIfAbsent(id, Chatroom::new);
    }

    private Member onlineMember(String roomId, String account) {
        Chatroom room = roomId == null ? null : chatrooms.get(roomId);
        Member member = room == null ? null : room.members.get(account);
        return member != null && member.online ? member : null;
    }

    private Inbox inbox(String account) {
        return inboxes.computeIfAbsent(account, a -> new Inbox());
    }

    private void deliverChatroom(String account, Msg msg) {
        inbox(account).received.add(msg);
        deliver(account, event("chatroomMsg", "msg", gson.toJsonTree(msg)), false);
    }

    /** Queues the event (if any) for the account's client; while it is offline only if kept offline. */
    private void deliver(String account, JsonObject event, boolean keptOffline) {
        if (event != null && (active.containsKey(account) || keptOffline)) {
            inbox(account).pending.add(event);
            lock.notifyAll();
        }
    }

    private static JsonObject event(String type, String key, JsonElement value) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.add(key, value);
        return event;
    }

    private JsonObject messages(List<Msg> list, int limit) {
        JsonObject answer = ok();
        answer.add("messages", gson.toJsonTree(list.subList(0, Math.min(limit, list.size()))));
        return answer;
    }

    /**
     * Whether a member with these tags matches a tag expression such as
     * {"tag": "a"} or {"tag": "b"} and not {"tag": "c"}; "and" binds closer than "or". Null matches all.
     */
    static boolean matches(String expression, List<String> tags) {
        if (expression == null || expression.trim().isEmpty()) {
            return true;
        }
        for (String alternative : expression.trim().split("(?<=\\})\\s*or\\s*(?=(not\\s*)?\\{)")) {
            boolean all = true;
            for (String term : alternative.split("(?<=\\})\\s*and\\s*(?=(not\\s*)?\\{)")) {
                String t = term.trim();
                boolean negated = t.startsWith("not");
                if (negated) {
                    t = t.substring(3).trim();
                }
                JsonObject object = JsonParser.parseString(t).getAsJsonObject();
                boolean has = tags.contains(object.get("tag").getAsString());
                if (has == negated) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private List<String> tags(String json) {
        if (json == null || json.trim().isEmpty()) {
            return Collections.emptyList();
        }
        return gson.fromJson(json, new TypeToken<List<String>>() { }.getType());
    }

    private static Set<String> types(JsonObject body) {
        Set<String> types = new HashSet<>();
        if (body.has("types") && body.get("types").isJsonArray()) {
            body.getAsJsonArray("types").forEach(t -> types.add(t.getAsString()));
        }
        return types;
    }

    private static int limit(JsonObject body) {
        int limit = body.has("limit") ? body.get("limit").getAsInt() : 0;
        return limit > 0 ? limit : DEFAULT_LIMIT;
    }

    /** Milliseconds, strictly increasing, so messages keep their order in time queries. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String newUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
