/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): virtual background settings. */
package com.netease.lava.nertc.sdk.video;

/** What replaces the background of the local video: a colour, an image, or a blur. */
public class NERtcVirtualBackgroundSource {
    public static final int BACKGROUND_COLOR = 1;
    public static final int BACKGROUND_IMG = 2;
    public static final int BACKGROUND_BLUR = 3;

    public int backgroundSourceType = BACKGROUND_COLOR;
    /** 0xRRGGBB, for a colour background. */
    public int color = 0xffffff;
    /** Image file path, for an image background. */
    public String source;
    /** 1 (light) .. 3 (strong), for a blurred background. */
    public int blurDegree = 2;
}
