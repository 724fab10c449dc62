/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): the statistics observer. */
package com.netease.lava.nertc.sdk.stats;

/** Receives the engine's periodic statistics while in a channel. */
public interface NERtcStatsObserver {
    void onLocalAudioStats(NERtcAudioSendStats stats);
}
