/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): local audio send statistics. */
package com.netease.lava.nertc.sdk.stats;

import java.util.ArrayList;

/** How the local audio streams are being sent, one layer per stream. */
public class NERtcAudioSendStats {
    public ArrayList<NERtcAudioLayerSendStats> audioLayers = new ArrayList<>();

    @Override
    public String toString() {
        return "NERtcAudioSendStats{audioLayers=" + audioLayers + "}";
    }
}
