/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): options of an audio mixing. */
package com.netease.lava.nertc.sdk.audio;

/** What to mix into the local audio and how. Volumes are 0..100. */
public class NERtcCreateAudioMixingOption {
    /** Local file path or URL of the music. */
    public String path;
    /** How often to play it; -1 loops until stopped. */
    public int loopCount = 1;
    public boolean sendEnabled = true;
    public int sendVolume = 100;
    public boolean playbackEnabled = true;
    public int playbackVolume = 100;
    /** Where to start, in millis from the beginning of the music. */
    public long startTimeStamp;
    public NERtcAudioStreamType sendWithAudioType = NERtcAudioStreamType.kNERtcAudioStreamTypeMain;

    @Override
    public String toString() {
        return "NERtcCreateAudioMixingOption{path=" + path + ", loopCount=" + loopCount
                + ", sendEnabled=" + sendEnabled + ", sendVolume=" + sendVolume
                + ", playbackEnabled=" + playbackEnabled + ", playbackVolume=" + playbackVolume
                + ", startTimeStamp=" + startTimeStamp + ", sendWithAudioType=" + sendWithAudioType + "}";
    }
}
