/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): extra info of a user's leave. */
package com.netease.lava.nertc.sdk;

/** What a remote user attached to leaving the channel. */
public class NERtcUserLeaveExtraInfo {
    public String customInfo;

    @Override
    public String toString() {
        return "NERtcUserLeaveExtraInfo{customInfo=" + customInfo + "}";
    }
}
