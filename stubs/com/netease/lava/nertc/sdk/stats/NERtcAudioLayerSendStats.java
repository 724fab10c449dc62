/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): send statistics of one local audio stream. */
package com.netease.lava.nertc.sdk.stats;

import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;

/** How one local audio stream is being sent. */
public class NERtcAudioLayerSendStats {
    public NERtcAudioStreamType streamType;
    /** Sending bitrate, kbps. */
    public int kbps;
    /** Packet loss, percent. */
    public int lossRate;
    /** Round-trip time, millis. */
    public int rtt;
    /** Volume of the sent audio, 0..100. */
    public int volume;
    public int numChannels;
    public int sentSampleRate;
    /** Volume of the captured audio, 0..100. */
    public int capVolume;

    @Override
    public String toString() {
        return "NERtcAudioLayerSendStats{streamType=" + streamType + ", kbps=" + kbps + ", lossRate=" + lossRate
                + ", rtt=" + rtt + ", volume=" + volume + ", numChannels=" + numChannels
                + ", sentSampleRate=" + sentSampleRate + ", capVolume=" + capVolume + "}";
    }
}
