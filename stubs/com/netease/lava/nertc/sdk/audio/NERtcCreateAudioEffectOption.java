/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): options of an audio effect. */
package com.netease.lava.nertc.sdk.audio;

/** What sound effect to play and how. Volumes are 0..100. */
public class NERtcCreateAudioEffectOption {
    /** Local file path or URL of the effect. */
    public String path;
    /** How often to play it; -1 loops until stopped. */
    public int loopCount = 1;
    public boolean sendEnabled = true;
    public int sendVolume = 100;
    public boolean playbackEnabled = true;
    public int playbackVolume = 100;
    /** Where to start, in millis from the beginning of the effect. */
    public long startTimestamp;
    /** How often to report the playing position, in millis. */
    public long progressInterval;
    public NERtcAudioStreamType sendWithAudioType = NERtcAudioStreamType.kNERtcAudioStreamTypeMain;

    @Override
    public String toString() {
        return "NERtcCreateAudioEffectOption{path=" + path + ", loopCount=" + loopCount
                + ", sendEnabled=" + sendEnabled + ", sendVolume=" + sendVolume
                + ", playbackEnabled=" + playbackEnabled + ", playbackVolume=" + playbackVolume
                + ", startTimestamp=" + startTimestamp + ", progressInterval=" + progressInterval
                + ", sendWithAudioType=" + sendWithAudioType + "}";
    }
}
