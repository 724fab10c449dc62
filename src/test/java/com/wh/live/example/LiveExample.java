package com.wh.live.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wh.live.LiveAppProxy;
import com.wh.live.LivePullComponent;
import com.wh.live.LivePushComponent;
import com.wh.live.WxModule;
import com.wh.live.voice.VoiceAudienceModule;
import com.wh.live.voice.VoiceHostModule;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the host's part and no more. It creates the Application through LiveAppProxy,
 * makes the component named on the command line (push, pull, voice-host, voice-audience or wx) with
 * a host page, then reads lines "method arg..." from standard input and calls that @UniJSMethod as a
 * page would, printing each callback result and every global event as one JSON line.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveExample {
    private static final String END = "\u0000end";
    /** Robolectric loads this class again in its sandbox, so the name goes by a system property. */
    private static final String COMPONENT = "example.component";

    public static void main(String[] args) {
        System.setProperty(COMPONENT, args.length > 0 ? args[0] : "push");
        boolean ok = JUnitCore.runClasses(LiveExample.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    /** Creates the component as the host would for a page. */
    public static Object create(String name, UniSDKInstance page) {
        switch (name) {
            case "push": return new LivePushComponent(page, new AbsVContainer(), new AbsComponentData());
            case "pull": return new LivePullComponent(page, new AbsVContainer(), new AbsComponentData());
            case "voice-host": return new VoiceHostModule(page, new AbsVContainer(), new AbsComponentData());
            case "voice-audience": return new VoiceAudienceModule(page, new AbsVContainer(), new AbsComponentData());
            case "wx": {
                WxModule module = new WxModule();
                module.mUniSDKInstance = page;
                return module;
            }
            default: throw new IllegalArgumentException("unknown component: " + name);
        }
    }

    @Test
    public void run() throws Exception {
        String componentName = System.getProperty(COMPONENT);
        if (componentName == null) {
            return; // only main() starts the example
        }
        Application app = RuntimeEnvironment.getApplication();
        new LiveAppProxy().onCreate(app);
        UniSDKInstance page = new UniSDKInstance(app, (event, params) -> print("event", event, params));
        Object component = create(componentName, page);
        if (component instanceof UniComponent) {
            ((UniComponent<?>) component).getHostView();
        }

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        long last = System.nanoTime();
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            if (line == null) {
                continue;
            }
            if (line.equals(END)) {
                break;
            }
            if (!line.isBlank()) {
                call(component, line.trim());
            }
        }
        // Lets what the last calls started finish before the host goes away.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Calls the @UniJSMethod named first on the line, with the arguments after it. */
    public static void call(Object component, String line) {
        String[] words = line.split("\\s+");
        String name = words[0];
        List<String> args = new ArrayList<>(List.of(words).subList(1, words.length));
        for (Method method : component.getClass().getMethods()) {
            if (!method.getName().equals(name) || !method.isAnnotationPresent(UniJSMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Type[] generic = method.getGenericParameterTypes();
            int plain = 0;
            for (Class<?> type : types) {
                if (type != UniJSCallback.class) {
                    plain++;
                }
            }
            if (plain != args.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == UniJSCallback.class) {
                    values[i] = (UniJSCallback) result -> print("callback", name, result);
                } else {
                    values[i] = convert(args.get(next++), types[i], generic[i]);
                }
            }
            try {
                method.invoke(component, values);
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                print("error", name, String.valueOf(cause));
            }
            return;
        }
        print("error", name, "no @UniJSMethod " + name + " with " + args.size() + " arguments");
    }

    private static Object convert(String word, Class<?> type, Type generic) {
        String text = word.length() > 1 && word.startsWith("\"") && word.endsWith("\"")
                ? word.substring(1, word.length() - 1) : word;
        if (text.equals("null")) {
            return null;
        }
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.parseBoolean(text);
        }
        if (type == Integer.class || type == int.class) {
            return Integer.parseInt(text);
        }
        if (type == Float.class || type == float.class) {
            return Float.parseFloat(text);
        }
        if (List.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)) {
            return JSON.parseObject(text, generic);
        }
        return text;
    }

    private static synchronized void print(String kind, String name, Object value) {
        JSONObject line = new JSONObject(true);
        line.put(kind, name);
        line.put("data", value);
        System.out.println(line.toJSONString());
    }
}
