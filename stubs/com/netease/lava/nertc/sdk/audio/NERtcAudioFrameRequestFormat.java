/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): requested raw audio frame format. */
package com.netease.lava.nertc.sdk.audio;

/** The format an audio frame observer wants its frames in. */
public class NERtcAudioFrameRequestFormat {
    /** The observer only reads the frames. */
    public static final int OP_MODE_READ_ONLY = 0;
    /** The observer may change the frames. */
    public static final int OP_MODE_READ_WRITE = 1;

    private int channels = 1;
    private int sampleRate = 48000;
    private int opMode = OP_MODE_READ_ONLY;

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getOpMode() {
        return opMode;
    }

    public void setOpMode(int opMode) {
        this.opMode = opMode;
    }

    @Override
    public String toString() {
        return "NERtcAudioFrameRequestFormat{channels=" + channels + ", sampleRate=" + sampleRate
                + ", opMode=" + opMode + "}";
    }
}
