/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): audio stream types. */
package com.netease.lava.nertc.sdk.audio;

/** The two audio streams a user can send: the main one (microphone) and the sub one (e.g. shared audio). */
public enum NERtcAudioStreamType {
    kNERtcAudioStreamTypeMain,
    kNERtcAudioStreamTypeSub
}
