/* Stand-in for the WeWork app's API (the app lives on the device; no registry serves its API). */
package com.tencent.wework.api.model;

import android.content.Intent;

/** A message for the WeWork app, sent on behalf of one corp's agent. */
public abstract class WWBaseMessage {
    public String appId;
    public String agentId;

    /** Writes the message into the Intent that carries it to the app. */
    public void toIntent(Intent intent) {
        intent.putExtra("type", getClass().getSimpleName())
                .putExtra("appId", appId)
                .putExtra("agentId", agentId);
    }
}
