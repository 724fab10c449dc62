package com.wh.live.support;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.netease.yunxin.kit.roomkit.api.NERoomKit;
import com.netease.yunxin.kit.roomkit.impl.AuthServiceImpl;
import com.wh.live.LiveAppProxy;
import com.wh.live.utils.DataUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Does the host's part for a test: one server stand-in per test JVM, the Application started through
 * LiveAppProxy, and a page that records every global event. Calls answer through {@link Result}s;
 * waiting runs the main looper in real time, as the device would.
 */
public final class TestHost {
    private static StubServer server;
    private static Path accounts;
    private static final AtomicInteger rooms = new AtomicInteger();

    public final Application app;
    public final UniSDKInstance page;
    /** Every global event the page received, in order. */
    public final List<Event> events = new ArrayList<>();

    /** One global event: its name and parameters. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> params;

        Event(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    /** A JS callback that keeps what it was handed. */
    public final class Result implements UniJSCallback {
        public final List<JSONObject> values = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            values.add((JSONObject) data);
        }

        /** Waits for the first value. */
        public JSONObject await() {
            pumpUntil(() -> !values.isEmpty(), 15_000);
            return values.get(0);
        }
    }

    /** Accounts that the server stand-in knows; each logs in with "token-" + its name. */
    public static final String[] ACCOUNTS = {"host1", "host2", "aud1", "aud2", "aud3"};

    public TestHost() {
        app = RuntimeEnvironment.getApplication();
        DataUtils.serverUrl = server().url();
        System.setProperty("im.relay.url", server().url());
        new LiveAppProxy().onCreate(app);
        page = new UniSDKInstance(app, (name, params) -> events.add(new Event(name, params)));
        pumpUntil(() -> NERoomKit.getInstance().isInitialized(), 10_000);
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                accounts = Files.createTempFile("accounts", ".txt");
                StringBuilder lines = new StringBuilder();
                for (String account : ACCOUNTS) {
                    lines.append(account).append(" token-").append(account).append('\n');
                }
                Files.writeString(accounts, lines);
                server = StubServer.start(0, accounts);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the action while the server stand-in is down, then starts it afresh on its port. */
    public static synchronized void whileServerIsDown(Runnable action) {
        int port = server().port();
        server.stop();
        try {
            action.run();
        } finally {
            try {
                server = StubServer.start(port, accounts);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A room name no other test has used in this JVM. */
    public static String newRoom() {
        return "room-" + System.nanoTime() + "-" + rooms.incrementAndGet();
    }

    public Result result() {
        return new Result();
    }

    /** Runs the main looper, in real time, until the condition holds; fails after the timeout. */
    public void pumpUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; events so far: " + events);
            }
            pump(20);
        }
    }

    /** Runs the main looper for about the given real time. */
    public void pump(long millis) {
        long start = System.nanoTime();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime() - start));
    }

    /** Waits for the first global event of that name that arrives from now on, or after index from. */
    public Event awaitEvent(String name) {
        return awaitEvent(name, 0);
    }

    public Event awaitEvent(String name, int from) {
        Event[] found = new Event[1];
        pumpUntil(() -> {
            for (int i = from; i < events.size(); i++) {
                if (events.get(i).name.equals(name)) {
                    found[0] = events.get(i);
                    return true;
                }
            }
            return false;
        }, 15_000);
        assertNotNull(found[0]);
        return found[0];
    }

    /** Logs the account out again, so that the next test starts as the app does. */
    public void close() {
        ((AuthServiceImpl) NERoomKit.getInstance().getAuthService()).logout();
        pump(200);
    }
}
