/*
 * Stand-in for the IM client SDK (served by no registry here): the client's runtime. The SDK's
 * classes (com.netease.nimlib.sdk.*, com.netease.yunxin.kit.corekit.im.*) work through this class,
 * which talks to the IM relay of the server stand-in (server.ImRelay) over HTTP: requests are JSON
 * POSTs to RELAY/im/..., and a background thread long-polls RELAY/im/poll for the incoming events
 * (messages, passthrough data, session changes, kick-outs), which reach the registered observers
 * on the main thread. RELAY is the IM server config's link (ServerAddresses.defaultLink) or else the
 * Java system property im.relay.url, e.g. http://127.0.0.1:8900.
 */
package com.netease.nimlib.relay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomRecallAttachment;
import com.netease.nimlib.sdk.lifecycle.SdkLifecycleObserver;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SessionMsgDeleteOption;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.nos.NosServiceObserve;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;
import com.netease.nimlib.sdk.passthrough.PassthroughServiceObserve;
import com.netease.nimlib.sdk.passthrough.model.PassthroughNotifyData;
import com.netease.yunxin.kit.corekit.im.login.LoginCallback;
import com.netease.yunxin.kit.corekit.model.ErrorMsg;
import com.netease.yunxin.kit.corekit.model.ResultInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The IM client: its options, login, the link to the relay and the observers. */
public final class RelayClient {
    public static final String VERSION = "relay-1.0";
    /** The setting naming the relay when the IM server config does not. */
    public static final String RELAY_URL_PROPERTY = "im.relay.url";
    /** The header carrying the session the relay gave at login. */
    public static final String SESSION_HEADER = "X-IM-Session";
    public static final int OK = 200;
    /** Code of a request that could not reach the relay. */
    public static final int UNREACHABLE = 408;
    public static final Gson GSON = new Gson();

    private static final String TAG = "ImRelayClient";
    private static final int POLL_WAIT_MS = 20000;
    private static final long RETRY_MS = 1000;

    public static final Observers<StatusCode> ONLINE_STATUS = new Observers<>();
    public static final Observers<Boolean> INIT_COMPLETE = new Observers<>();
    public static final Observers<PassthroughNotifyData> PASSTHROUGH = new Observers<>();
    public static final Observers<List<ChatRoomMessage>> CHATROOM_MESSAGES = new Observers<>();
    public static final Observers<ChatRoomMessage> CHATROOM_MSG_STATUS = new Observers<>();
    public static final Observers<AttachmentProgress> ATTACHMENT_PROGRESS = new Observers<>();
    public static final Observers<NosTransferProgress> NOS_PROGRESS = new Observers<>();
    public static final Observers<List<IMMessage>> RECEIVED_MESSAGES = new Observers<>();
    public static final Observers<List<RecentContact>> RECENT_CONTACTS = new Observers<>();
    public static final Observers<IMMessage> DELETED_MESSAGES = new Observers<>();
    public static final Observers<List<SessionMsgDeleteOption>> CLEARED_SESSIONS = new Observers<>();

    private static final ExecutorService IO = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "im-relay-io");
        thread.setDaemon(true);
        return thread;
    });

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(NosService.class, (NosService) RelayClient::upload);
        SERVICES.put(NosServiceObserve.class, (NosServiceObserve) NOS_PROGRESS::register);
        SERVICES.put(AuthServiceObserver.class, (AuthServiceObserver) ONLINE_STATUS::register);
        SERVICES.put(PassthroughServiceObserve.class, (PassthroughServiceObserve) PASSTHROUGH::register);
        SERVICES.put(SdkLifecycleObserver.class, (SdkLifecycleObserver) RelayClient::observeInitComplete);
        SERVICES.put(ChatRoomServiceObserver.class, new ChatRoomServiceObserver() {
            @Override
            public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
                CHATROOM_MESSAGES.register(observer, register);
            }

            @Override
            public void observeMsgStatus(Observer<ChatRoomMessage> observer, boolean register) {
                CHATROOM_MSG_STATUS.register(observer, register);
            }

            @Override
            public void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register) {
                ATTACHMENT_PROGRESS.register(observer, register);
            }
        });
    }

    private static volatile Context context;
    private static volatile SDKOptions options;
    private static volatile boolean initialized;
    private static volatile LoginInfo loginInfo;
    private static volatile String session;
    private static volatile StatusCode status = StatusCode.INVALID;
    private static Poller poller;

    private RelayClient() {
    }

    // ---- options and start ----

    public static void config(Context appContext, SDKOptions sdkOptions) {
        context = appContext == null || appContext.getApplicationContext() == null ? appContext
                : appContext.getApplicationContext();
        options = sdkOptions == null ? new SDKOptions() : sdkOptions;
    }

    public static void init() {
        initialized = true;
        log("started, relay " + System.getProperty(RELAY_URL_PROPERTY, "(from server config)"));
        INIT_COMPLETE.post(Boolean.TRUE);
    }

    public static boolean initialized() {
        return initialized;
    }

    public static void observeInitComplete(Observer<Boolean> observer, boolean register) {
        INIT_COMPLETE.register(observer, register);
        if (register && initialized && observer != null) {
            onMain(() -> observer.onEvent(Boolean.TRUE));
        }
    }

    /** The service of that interface (see NIMClient.getService). */
    public static <T> T service(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new IllegalArgumentException("no such IM service: " + type.getName());
        }
        return type.cast(service);
    }

    /** Base URL of the relay, without a trailing slash. */
    public static String relayUrl() throws IOException {
        SDKOptions current = options;
        String url = current != null && current.serverConfig != null ? current.serverConfig.defaultLink : null;
        if (url == null || url.isEmpty()) {
            url = System.getProperty(RELAY_URL_PROPERTY);
        }
        if (url == null || url.isEmpty()) {
            throw new IOException("no IM relay address: set the IM server config's link or -D" + RELAY_URL_PROPERTY);
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** A directory under the SDK storage root (options.sdkStorageRootPath). */
    public static File storageDir(String name) {
        SDKOptions current = options;
        Context app = context;
        File root;
        if (current != null && current.sdkStorageRootPath != null && !current.sdkStorageRootPath.isEmpty()) {
            root = new File(current.sdkStorageRootPath);
        } else if (app != null) {
            root = new File(app.getFilesDir(), "nim");
        } else {
            root = new File(System.getProperty("java.io.tmpdir"), "nim");
        }
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }

    // ---- login state ----

    public static StatusCode status() {
        return status;
    }

    public static boolean hasLogin() {
        return loginInfo != null;
    }

    /** The logged-in account, or null. */
    public static String account() {
        LoginInfo info = loginInfo;
        return info == null ? null : info.getAccount();
    }

    static String session() {
        return session;
    }

    private static void setStatus(StatusCode code) {
        status = code;
        log("status " + code);
        ONLINE_STATUS.post(code);
    }

    /** Logs in on a background thread; the callback (main thread) gets the result. */
    public static void login(LoginInfo info, LoginCallback<LoginInfo> callback) {
        IO.execute(() -> {
            int code;
            String message;
            try {
                JsonObject answer = post("/im/login", loginBody(info), null);
                code = code(answer);
                message = message(answer);
                if (code == OK) {
                    startSession(info, answer.get("session").getAsString());
                    if (callback != null) {
                        onMain(() -> callback.onSuccess(info));
                    }
                    return;
                }
                if (code == 302) {
                    setStatus(StatusCode.PWD_ERROR);
                }
            } catch (IOException | RuntimeException e) {
                code = UNREACHABLE;
                message = "IM relay unreachable: " + e.getMessage();
            }
            log("login of " + info.getAccount() + " failed: " + code + " " + message);
            int failure = code;
            String text = message;
            if (callback != null) {
                onMain(() -> callback.onError(failure, text));
            }
        });
    }

    private static JsonObject loginBody(LoginInfo info) {
        SDKOptions current = options;
        String token = info.getToken();
        if (info.getAuthType() == LoginInfo.AUTH_DYNAMIC && current != null && current.authProvider != null) {
            String dynamic = current.authProvider.getToken(info.getAccount());
            if (dynamic != null && !dynamic.isEmpty()) {
                token = dynamic;
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("account", info.getAccount());
        body.addProperty("token", token);
        body.addProperty("appKey", info.getAppKey() != null ? info.getAppKey() : current == null ? null : current.appKey);
        body.addProperty("authType", info.getAuthType());
        body.addProperty("customTag", current == null ? null : current.loginCustomTag);
        return body;
    }

    private static synchronized void startSession(LoginInfo info, String token) {
        stopPoller();
        loginInfo = info;
        session = token;
        setStatus(StatusCode.LOGINED);
        poller = new Poller(token);
        poller.start();
    }

    /** Logs out: the relay drops the session (and so its chatroom presence). */
    public static void logout(LoginCallback<Void> callback) {
        String token;
        synchronized (RelayClient.class) {
            token = session;
            stopPoller();
            session = null;
            loginInfo = null;
        }
        setStatus(StatusCode.UNLOGIN);
        IO.execute(() -> {
            if (token != null) {
                try {
                    post("/im/logout", new JsonObject(), token);
                } catch (IOException | RuntimeException e) {
                    log("logout: " + e.getMessage());
                }
            }
            if (callback != null) {
                onMain(() -> callback.onSuccess(null));
            }
        });
    }

    private static void stopPoller() {
        if (poller != null) {
            poller.stopped = true;
            poller.interrupt();
            poller = null;
        }
    }

    /** The session ended on the relay's side (kick-out, refused re-login). */
    private static void endSession(Poller from, StatusCode reason) {
        synchronized (RelayClient.class) {
            if (poller != from) {
                return;
            }
            stopPoller();
            session = null;
            loginInfo = null;
        }
        setStatus(reason);
    }

    /** Logs in again with the same account when the relay no longer knows the session. */
    private static void relogin(Poller from) throws IOException {
        LoginInfo info = loginInfo;
        if (info == null) {
            return;
        }
        JsonObject answer = post("/im/login", loginBody(info), null);
        int code = code(answer);
        if (code == OK) {
            synchronized (RelayClient.class) {
                if (poller != from) {
                    return;
                }
                session = answer.get("session").getAsString();
                from.token = session;
            }
            setStatus(StatusCode.LOGINED);
        } else if (code == 302) {
            endSession(from, StatusCode.PWD_ERROR);
        } else {
            endSession(from, StatusCode.FORBIDDEN);
        }
    }

    /** Long-polls the relay for this session's events while logged in. */
    private static final class Poller extends Thread {
        volatile boolean stopped;
        volatile String token;

        Poller(String token) {
            super("im-relay-poll");
            setDaemon(true);
            this.token = token;
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    HttpURLConnection connection = open("/im/poll?wait=" + POLL_WAIT_MS, token);
                    connection.setReadTimeout(POLL_WAIT_MS + 10000);
                    JsonObject answer = read(connection);
                    if (stopped) {
                        return;
                    }
                    if (status == StatusCode.NET_BROKEN) {
                        setStatus(StatusCode.LOGINED);
                    }
                    int code = code(answer);
                    if (code == OK) {
                        dispatch(answer.getAsJsonArray("events"));
                    } else if (code == 401) {
                        relogin(this);
                    } else if (code == 417) {
                        endSession(this, StatusCode.valueOf(answer.get("reason").getAsString()));
                        return;
                    } else {
                        log("poll: " + code + " " + message(answer));
                        pause();
                    }
                } catch (IOException | RuntimeException e) {
                    if (stopped) {
                        return;
                    }
                    if (status != StatusCode.NET_BROKEN) {
                        log("relay unreachable: " + e);
                        setStatus(StatusCode.NET_BROKEN);
                    }
                    pause();
                }
            }
        }

        private void pause() {
            try {
                Thread.sleep(RETRY_MS);
            } catch (InterruptedException e) {
                // stopped
            }
        }
    }

    /** Hands the polled events on, in order; consecutive events of one kind go as one list. */
    static void dispatch(JsonArray events) {
        List<Object> batch = new ArrayList<>();
        String batchType = null;
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject();
            String type = event.get("type").getAsString();
            if (!type.equals(batchType)) {
                flush(batchType, batch);
                batch = new ArrayList<>();
                batchType = type;
            }
            switch (type) {
                case "chatroomMsg":
                    batch.add(GSON.fromJson(event.get("msg"), ChatRoomMessage.class));
                    break;
                case "p2pMsg":
                case "msgDeleted":
                    batch.add(GSON.fromJson(event.get("msg"), IMMessage.class));
                    break;
                case "recent":
                    batch.add(GSON.fromJson(event.get("contact"), RecentContact.class));
                    break;
                case "sessionCleared":
                    batch.add(GSON.fromJson(event.get("option"), SessionMsgDeleteOption.class));
                    break;
                case "passthrough":
                    batch.add(GSON.fromJson(event.get("data"), PassthroughNotifyData.class));
                    break;
                default:
                    log("unknown event " + type);
            }
        }
        flush(batchType, batch);
    }

    @SuppressWarnings("unchecked")
    private static void flush(String type, List<Object> batch) {
        if (type == null || batch.isEmpty()) {
            return;
        }
        switch (type) {
            case "chatroomMsg":
                CHATROOM_MESSAGES.post((List<ChatRoomMessage>) (List<?>) batch);
                break;
            case "p2pMsg":
                RECEIVED_MESSAGES.post((List<IMMessage>) (List<?>) batch);
                break;
            case "recent":
                RECENT_CONTACTS.post((List<RecentContact>) (List<?>) batch);
                break;
            case "sessionCleared":
                CLEARED_SESSIONS.post((List<SessionMsgDeleteOption>) (List<?>) batch);
                break;
            case "msgDeleted":
                for (Object message : batch) {
                    DELETED_MESSAGES.post((IMMessage) message);
                }
                break;
            case "passthrough":
                for (Object data : batch) {
                    PASSTHROUGH.post((PassthroughNotifyData) data);
                }
                break;
            default:
                break;
        }
    }

    // ---- requests ----

    /** Reads one value from a successful answer. */
    public interface Value<T> {
        T from(JsonObject answer);
    }

    /** POSTs the body in this session; code 200 is success, anything else (or no relay) a failure. */
    public static <T> ResultInfo<T> request(String path, JsonObject body, Value<T> value) {
        try {
            JsonObject answer = post(path, body, session);
            int code = code(answer);
            if (code == OK) {
                return new ResultInfo<>(value == null ? null : value.from(answer), true, null);
            }
            log(path + ": " + code + " " + message(answer));
            return new ResultInfo<>(null, false, new ErrorMsg(code, message(answer)));
        } catch (IOException | RuntimeException e) {
            log(path + ": " + e);
            return new ResultInfo<>(null, false, new ErrorMsg(UNREACHABLE, "IM relay unreachable: " + e.getMessage()));
        }
    }

    /** Runs the request on a background thread, for calls that do not wait for the answer. */
    public static void requestLater(String path, JsonObject body) {
        String token = session;
        IO.execute(() -> {
            try {
                JsonObject answer = post(path, body, token);
                if (code(answer) != OK) {
                    log(path + ": " + code(answer) + " " + message(answer));
                }
            } catch (IOException | RuntimeException e) {
                log(path + ": " + e);
            }
        });
    }

    static JsonObject post(String path, JsonObject body, String token) throws IOException {
        HttpURLConnection connection = open(path, token);
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(bytes.length);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
        return read(connection);
    }

    static HttpURLConnection open(String path, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(relayUrl() + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(30000);
        connection.setUseCaches(false);
        if (token != null) {
            connection.setRequestProperty(SESSION_HEADER, token);
        }
        return connection;
    }

    static JsonObject read(HttpURLConnection connection) throws IOException {
        int http = connection.getResponseCode();
        InputStream in = http >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String text = "";
        if (in != null) {
            try (InputStream stream = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = stream.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        if (text.trim().isEmpty()) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", http);
            answer.addProperty("message", "HTTP " + http);
            return answer;
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    public static int code(JsonObject answer) {
        return answer.has("code") ? answer.get("code").getAsInt() : OK;
    }

    public static String message(JsonObject answer) {
        return answer.has("message") && !answer.get("message").isJsonNull() ? answer.get("message").getAsString() : "";
    }

    // ---- files ----

    /** NosService.upload: sends the file to the relay; the result is its download URL. */
    public static AbortableFuture<String> upload(File file, String mimeType) {
        RelayFuture<String> future = new RelayFuture<>();
        IO.execute(() -> {
            try {
                JsonObject answer = Transfers.upload(file, mimeType, future,
                        (done, total) -> NOS_PROGRESS.post(new NosTransferProgress(file.getPath(), done, total)));
                if (code(answer) == OK) {
                    future.succeed(answer.get("url").getAsString());
                } else {
                    future.fail(code(answer));
                }
            } catch (IOException | RuntimeException e) {
                log("upload of " + file + ": " + e);
                future.exception(e);
            }
        });
        return future;
    }

    /** Runs the task on a background thread. */
    public static void background(Runnable task) {
        IO.execute(task);
    }

    /** The attachment of a received message, read from its JSON text. */
    public static MsgAttachment parseAttachment(MsgTypeEnum type, String json) {
        if (type == null || json == null || json.isEmpty()) {
            return null;
        }
        try {
            switch (type) {
                case image:
                    return GSON.fromJson(json, ImageAttachment.class);
                case file:
                    return GSON.fromJson(json, FileAttachment.class);
                case notification:
                    JsonObject object = JsonParser.parseString(json).getAsJsonObject();
                    boolean recall = object.has("type") && "ChatRoomRecall".equals(object.get("type").getAsString());
                    return GSON.fromJson(object, recall ? ChatRoomRecallAttachment.class : ChatRoomNotificationAttachment.class);
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            log("bad attachment of a " + type + " message: " + e);
            return null;
        }
    }

    /** Hex MD5 of the file's bytes, or null when it cannot be read. */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- threads and log ----

    public static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Logs to the Android log and to SDK-ROOT/log/im.log (what MiscProvider.uploadLogs sends). */
    public static void log(String line) {
        Log.i(TAG, line);
        try {
            synchronized (RelayClient.class) {
                Files.write(new File(storageDir("log"), "im.log").toPath(),
                        (System.currentTimeMillis() + " " + line + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        } catch (IOException | RuntimeException e) {
            // the Android log has it
        }
    }
}
