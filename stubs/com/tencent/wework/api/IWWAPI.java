/* Stand-in for the WeWork app's API (the app lives on the device; no registry serves its API). */
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWBaseMessage;

/** Talks to the WeWork app installed on this device. */
public interface IWWAPI {
    /** Keeps the schema under which the app answers this one. */
    boolean registerApp(String schema);

    boolean isWWAppInstalled();

    /** Hands the message to the WeWork app; false where the app is not installed. */
    boolean sendMessage(WWBaseMessage message);
}
