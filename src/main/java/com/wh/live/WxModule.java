/*
 * Exposes two JS-callable methods to uni-app pages: one shares a link or an image through the
 * IWWAPI SDK, the other reports through a callback whether the target app is installed. Link
 * shares are sent at once. Image shares first download the picture on a background thread, then,
 * on the main thread, compress it to JPEG near a 32 KB ceiling and send it. Each send creates a
 * fresh API handle and registers the schema first, using the identifiers held in the final fields.
 */
package com.wh.live;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;
import com.wh.live.utils.Result;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class WxModule extends UniModule {
    /**
     * Copied into every link and image message as appId, just as AGENTID becomes agentId and
     * SCHEMA is passed to registerApp.
     */
    private final String APPID = "YOUR_CORP_ID"; //  $CorpID
    private final String AGENTID = "YOUR_AGENT_ID"; // $AgentID
    private final String SCHEMA = "YOUR_SCHEMA"; // $Schema

    @UniJSMethod
    public void weChatShare(Map<String, String> options) {
        // Only "link" and "image" do anything; a missing or empty type, or any other value,
        // returns without sharing and without telling the caller.
        String type = options.get("type");// link 、image
        if (type == null || type.isEmpty()) {
            return;
        }
        switch (type) {
            case "link":
                String title = options.get("title");
                String summary = options.get("summary");
                String url = options.get("url");
                // All three fields must be present or the share is dropped silently, though empty
                // strings still pass this check.
                if (title != null && summary != null && url != null) {
                    sendLinkMessage(title, summary, url);
                }
                break;
            case "image":
                String imageUrl = options.get("url");
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    sendImageMessage(imageUrl);
                }
                break;
        }
    }

    @UniJSMethod
    public void isWeChatInstalled(UniJSCallback callback) {
        // A new handle is built on every call; with a null callback the check still runs but
        // nothing is reported.
        boolean isInstalled = WWAPIFactory.createWWAPI(mUniSDKInstance.getContext()).isWWAppInstalled();
        if (callback != null) {
            callback.invoke(isInstalled ? Result.success(true) : Result.error());
        }
    }

    private void sendLinkMessage(String title, String description, String url) {
        IWWAPI wxApi = WWAPIFactory.createWWAPI(mUniSDKInstance.getContext());
        wxApi.registerApp(SCHEMA);

        WWMediaLink link = new WWMediaLink();
        link.title = title;
        link.description = description;
        link.webpageUrl = url;
        link.appId = APPID;
        link.agentId = AGENTID;
        wxApi.sendMessage(link);
    }

    private void sendImageMessage(String url) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                // An IOException yields null, and BitmapFactory also returns null for data it
                // cannot decode; the finally block disconnects in either case.
                HttpURLConnection connection = null;
                try {
                    URL imageURL = new URL(url);
                    connection = (HttpURLConnection) imageURL.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    try (InputStream in = connection.getInputStream()) {
                        return BitmapFactory.decodeStream(in);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Runs on the main thread after the download; a null bitmap ends the share with no
                // message to anyone.
                if (bitmap != null) {
                    IWWAPI wxApi = WWAPIFactory.createWWAPI(mUniSDKInstance.getContext());
                    wxApi.registerApp(SCHEMA);

                    WWMediaImage image = new WWMediaImage();
                    image.fileName = "test";
                    image.fileData = bitmapToByteArray(bitmap, 32);
                    image.appId = APPID;
                    image.agentId = AGENTID;
                    wxApi.sendMessage(image);
                }
            }
        }.execute();
    }

    private byte[] bitmapToByteArray(Bitmap bitmap, int maxFileSizeKB) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int quality = 100;

        do {
            // Reset discards the previous attempt so each pass measures one encoding alone. With
            // the 32 KB limit, quality steps 100, 90 and so on down to 20 until the output is at
            // most 32768 bytes. After the pass at 20 the loop stops and that result is returned
            // even if it is still larger.
            outputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            quality -= 10;
        } while (outputStream.toByteArray().length > maxFileSizeKB * 1024 && quality > 10);
        return outputStream.toByteArray();
    }
}
