/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): extra info of a user's join. */
package com.netease.lava.nertc.sdk;

/** What a remote user attached to joining the channel. */
public class NERtcUserJoinExtraInfo {
    public String customInfo;

    @Override
    public String toString() {
        return "NERtcUserJoinExtraInfo{customInfo=" + customInfo + "}";
    }
}
