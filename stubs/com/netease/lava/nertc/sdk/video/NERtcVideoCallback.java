/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): the local video frame callback. */
package com.netease.lava.nertc.sdk.video;

/** Sees each local video frame before it is encoded, and may change it in place. */
public interface NERtcVideoCallback {
    /** Returns true when the frame was changed. */
    boolean onVideoCallback(NERtcVideoFrame videoFrame);
}
