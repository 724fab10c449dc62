/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): a raw audio frame. */
package com.netease.lava.nertc.sdk.audio;

import java.nio.ByteBuffer;

/** A block of 16-bit PCM audio. */
public class NERtcAudioFrame {
    public int channels;
    public int sampleRate;
    public int samplesPerChannel;
    public long timestamp;
    public ByteBuffer data;
}
