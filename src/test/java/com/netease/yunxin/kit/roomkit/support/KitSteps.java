package com.netease.yunxin.kit.roomkit.support;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.yunxin.kit.roomkit.api.NECallback;
import com.netease.yunxin.kit.roomkit.api.NERoomContext;
import com.netease.yunxin.kit.roomkit.api.NERoomKit;
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomOptions;
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomParams;
import com.wh.live.support.TestHost;

import org.robolectric.Shadows;

import java.util.Collections;
import java.util.function.Function;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/** The library's own steps for a test: login, join, and calls of its callbacks and suspend functions. */
public final class KitSteps {
    private final TestHost host;

    public KitSteps(TestHost host) {
        this.host = host;
    }

    /** One answer of an NECallback. */
    public static final class Answer<T> implements NECallback<T> {
        public volatile boolean done;
        public volatile int code;
        public volatile String message;
        public volatile T data;

        @Override
        public void onResult(int code, String message, T data) {
            this.code = code;
            this.message = message;
            this.data = data;
            this.done = true;
        }
    }

    /** Waits for the callback's answer, running the main looper. */
    public <T> Answer<T> await(Answer<T> answer) {
        host.pumpUntil(() -> answer.done, 15_000);
        return answer;
    }

    /** Calls a suspend function (handed the continuation) and waits until it has returned. */
    public Object awaitSuspend(Function<Continuation<Object>, Object> call) {
        Object[] result = new Object[1];
        boolean[] done = new boolean[1];
        Object returned = call.apply(new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object value) {
                result[0] = value;
                done[0] = true;
            }
        });
        if (returned != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return returned;
        }
        host.pumpUntil(() -> done[0], 15_000);
        return result[0];
    }

    /** Logs in through the kit's auth service; fails unless it succeeds. */
    public void login(String account) {
        Answer<Object> login = new Answer<>();
        NERoomKit.getInstance().getAuthService().login(account, "token-" + account, login);
        await(login);
        assertEquals(login.message, 0, login.code);
    }

    /**
     * Joins the room through the kit's room service with the role; fails unless it succeeds. Waits
     * until the new room listens to the room events: the context is handed out before its startup
     * subscribes, and an event sent in between reaches the room only with a later one.
     */
    public NERoomContext join(String room, String name, String role) {
        int listening = startedRooms();
        Answer<NERoomContext> join = new Answer<>();
        NERoomKit.getInstance().getRoomService().joinRoom(
                new NEJoinRoomParams(room, name, null, role, null, null, Collections.emptyMap(), null),
                new NEJoinRoomOptions(), join);
        await(join);
        assertEquals(join.message, 0, join.code);
        // Its startup registers for network changes just before it subscribes to the room events.
        host.pumpUntil(() -> startedRooms() > listening, 15_000);
        host.pump(200);
        return join.data;
    }

    private int startedRooms() {
        ConnectivityManager manager = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        return Shadows.shadowOf(manager).getNetworkCallbacks().size();
    }

    /** The room as the server stand-in has it, asked as account (its snapshot endpoint). */
    public static JsonObject serverSnapshot(String room, String account) {
        String answer = TestHost.server().rooms().callAs(account, "GET",
                "/scene/apps/live-app-key/v1/rooms/" + room + "/snapshot", null);
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data");
    }
}
