/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): one user's audio volume. */
package com.netease.lava.nertc.sdk.stats;

/** The volume (0..100) one user's audio was heard at. */
public class NERtcAudioVolumeInfo {
    public long uid;
    public int volume;

    public NERtcAudioVolumeInfo() {
    }

    public NERtcAudioVolumeInfo(long uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }

    @Override
    public String toString() {
        return "NERtcAudioVolumeInfo{uid=" + uid + ", volume=" + volume + "}";
    }
}
