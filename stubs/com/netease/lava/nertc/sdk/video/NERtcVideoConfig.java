/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): local camera video settings. */
package com.netease.lava.nertc.sdk.video;

/** How the local camera video is sized and encoded. */
public class NERtcVideoConfig extends NERtcEncodeConfig {
    public int width;
    public int height;
    /** How the captured picture is cropped to the size: 0 default, 1 16:9, 2 4:3, 3 1:1. */
    public int videoCropMode;

    @Override
    public String toString() {
        return "NERtcVideoConfig{width=" + width + ", height=" + height + ", frameRate=" + frameRate
                + ", degradationPrefer=" + degradationPrefer + ", videoCropMode=" + videoCropMode + "}";
    }
}
