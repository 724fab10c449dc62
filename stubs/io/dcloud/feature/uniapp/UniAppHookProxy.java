/* Stand-in for the JS app host's application hook (the host is not served by any registry). */
package io.dcloud.feature.uniapp;

import android.app.Application;

/** The host calls these on the plug-in's proxy when the app, or one of its sub-processes, starts. */
public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
