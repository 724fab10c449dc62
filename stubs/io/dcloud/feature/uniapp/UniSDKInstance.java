/* Stand-in for the JS app host's page instance (the host is not served by any registry). */
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

/** A page of the host: it holds the page's context and hands each global event on to the page. */
public class UniSDKInstance {
    /** Where the page receives global events. */
    public interface GlobalEventReceiver {
        void onGlobalEvent(String eventName, Map<String, Object> params);
    }

    private final Context context;
    private final GlobalEventReceiver receiver;

    public UniSDKInstance(Context context, GlobalEventReceiver receiver) {
        this.context = context;
        this.receiver = receiver;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        receiver.onGlobalEvent(eventName, params);
    }
}
