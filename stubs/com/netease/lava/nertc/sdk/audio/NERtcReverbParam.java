/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): voice reverb settings. */
package com.netease.lava.nertc.sdk.audio;

/** Reverb applied to the local voice. */
public class NERtcReverbParam {
    public float wetGain;
    public float dryGain = 1.0f;
    public float damping = 1.0f;
    public float decayTime = 0.1f;
    public float preDelay;
    public float roomSize = 0.1f;

    @Override
    public String toString() {
        return "NERtcReverbParam{wetGain=" + wetGain + ", dryGain=" + dryGain + ", damping=" + damping
                + ", decayTime=" + decayTime + ", preDelay=" + preDelay + ", roomSize=" + roomSize + "}";
    }
}
