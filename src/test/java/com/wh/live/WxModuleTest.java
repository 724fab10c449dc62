/*
 * Robolectric tests that call WxModule's share and install-check methods the way the host page
 * would, then inspect the activity the module starts. Each test gets a fresh module whose
 * UniSDKInstance drops every global event. installWeWork registers the target package with the
 * shadow package manager. awaitStarted pumps the main looper until an intent appears, because a
 * share may finish on another thread. The image test serves a generated PNG from a loopback
 * HttpServer, and tearDown stops that server.
 */
package com.wh.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The WeWork jobs, called on WxModule as the host calls them. */
@RunWith(RobolectricTestRunner.class)
public class WxModuleTest {
    /**
     * Package that installWeWork registers; the started share intent must name it as its target
     * package.
     */
    private static final String WEWORK = "com.tencent.wework";

    private Application app;
    private WxModule module;
    /**
     * Only the image test creates this server, so tearDown must check for null.
     */
    private HttpServer http;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        module = new WxModule();
        // A fresh module and page per test means no share state carries over between tests.
        module.mUniSDKInstance = new UniSDKInstance(app, (name, params) -> { });
    }

    @After
    public void tearDown() {
        if (http != null) {
            // A delay of 0 stops the server without waiting for open exchanges.
            http.stop(0);
        }
    }

    private void installWeWork() {
        PackageInfo info = new PackageInfo();
        info.packageName = WEWORK;
        // The install-check test shows that before this call the module answers code false.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Map<String, String> options(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        // Reads arguments as key, value pairs, so options("type", "link") gives {type=link}; an
        // odd count throws ArrayIndexOutOfBoundsException on i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Runs the main looper until the WeWork app has been started, or 10 s have passed. */
    private Intent awaitStarted() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        Intent intent;
        // getNextStartedActivity removes the intent it returns, so each intent is seen only once;
        // after the deadline this returns null, which callers assert against.
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            // idle runs tasks already posted to the main looper, and the sleep gives background
            // work time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return intent;
    }

    @Test
    public void linkShareReachesWeWorkWithTitleSummaryAndUrl() throws Exception {
        installWeWork();
        module.weChatShare(options("type", "link", "title", "Live tonight", "summary", "Join the room",
                "url", "https://example.org/room/1"));

        Intent intent = awaitStarted();
        assertNotNull(intent);
        assertEquals(WEWORK, intent.getPackage());
        // The module renames keys: summary becomes the "description" extra and url becomes
        // "webpageUrl".
        assertEquals("Live tonight", intent.getStringExtra("title"));
        assertEquals("Join the room", intent.getStringExtra("description"));
        assertEquals("https://example.org/room/1", intent.getStringExtra("webpageUrl"));
    }

    @Test
    public void imageShareIsFetchedAndReachesWeWorkAsSmallJpeg() throws Exception {
        installWeWork();
        // A 600x600 picture whose full-quality JPEG is well above the 32 KB that the module aims at.
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the picture, and so the size check, the same on every run.
        java.util.Random random = new java.util.Random(7);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                int noise = random.nextInt(24);
                // Red follows x plus noise, green follows y, blue is the noise times 4; at x=300,
                // y=150 with noise 10 this gives red 127+10=137, green 63, blue 40, and the 0xff
                // mask wraps red sums above 255.
                bitmap.setPixel(x, y, 0xff000000 | ((x * 255 / 600 + noise) & 0xff) << 16
                        | ((y * 255 / 600) & 0xff) << 8 | (noise * 4));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The served bytes are PNG, so a JPEG at the other end shows the module decoded and
        // re-encoded the picture.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] served = png.toByteArray();
        List<String> requests = new ArrayList<>();
        // Port 0 lets the system pick a free loopback port; the URL below reads it back with
        // getAddress().getPort().
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/poster.png", exchange -> {
            // Records every request path so the test can assert the picture was fetched exactly
            // once.
            requests.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, served.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(served);
            }
        });
        http.start();

        module.weChatShare(options("type", "image",
                "url", "http://127.0.0.1:" + http.getAddress().getPort() + "/poster.png"));

        Intent intent = awaitStarted();
        assertNotNull(intent);
        assertEquals(List.of("/poster.png"), requests);
        byte[] data = intent.getByteArrayExtra("fileData");
        assertNotNull(data);
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8}, new byte[] {data[0], data[1]});
        // 32 * 1024 = 32768 bytes is the upper bound.
        assertTrue("JPEG of " + data.length + " bytes", data.length <= 32 * 1024);
    }

    @Test
    public void installedCheckAnswersSuccessOnlyWhereWeWorkIsInstalled() {
        List<Object> results = new ArrayList<>();
        // The results are read without pumping the looper, so the test relies on each callback
        // running before its call returns.
        module.isWeChatInstalled(results::add);
        installWeWork();
        module.isWeChatInstalled(results::add);

        assertFalse(((JSONObject) results.get(0)).getBoolean("code"));
        assertTrue(((JSONObject) results.get(1)).getBoolean("code"));
        // On success the answer carries code true and data Boolean.TRUE.
        assertEquals(Boolean.TRUE, ((JSONObject) results.get(1)).get("data"));
    }

    @Test
    public void shareWithEmptyTypeSendsNothing() throws Exception {
        installWeWork();
        module.weChatShare(options("type", "", "title", "t", "summary", "s", "url", "u"));
        // A single idle runs whatever the empty-type call posted, then the test checks that
        // nothing was started.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
