/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): video stream types. */
package com.netease.lava.nertc.sdk.video;

/** The two video streams a user can send: the main one (camera) and the sub one (screen). */
public enum NERtcVideoStreamType {
    kNERtcVideoStreamTypeMain,
    kNERtcVideoStreamTypeSub
}
