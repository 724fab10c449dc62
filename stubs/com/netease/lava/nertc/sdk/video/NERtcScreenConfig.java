/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): screen share settings. */
package com.netease.lava.nertc.sdk.video;

/** How a shared screen is encoded. */
public class NERtcScreenConfig extends NERtcEncodeConfig {

    /** What the shared screen mostly shows. */
    public enum NERtcSubStreamContentPrefer {
        CONTENT_PREFER_MOTION,
        CONTENT_PREFER_DETAILS
    }

    /** Size profile: 1 low, 2 standard, 3 720p, 4 1080p. */
    public int videoProfile = 2;
    public NERtcSubStreamContentPrefer contentPrefer = NERtcSubStreamContentPrefer.CONTENT_PREFER_DETAILS;

    @Override
    public String toString() {
        return "NERtcScreenConfig{videoProfile=" + videoProfile + ", frameRate=" + frameRate
                + ", contentPrefer=" + contentPrefer + ", degradationPrefer=" + degradationPrefer + "}";
    }
}
