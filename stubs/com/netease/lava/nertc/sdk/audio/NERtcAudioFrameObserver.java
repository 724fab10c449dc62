/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): the raw audio frame observer. */
package com.netease.lava.nertc.sdk.audio;

/**
 * Receives raw audio frames: recorded, played back, and both mixed. This engine captures and plays
 * no audio, so it hands out no frames.
 */
public interface NERtcAudioFrameObserver {
    void onRecordFrame(NERtcAudioFrame audioFrame);

    void onPlaybackFrame(NERtcAudioFrame audioFrame);

    void onMixedAudioFrame(NERtcAudioFrame audioFrame);

    void onPlaybackAudioFrameBeforeMixing(long userId, NERtcAudioFrame audioFrame);
}
