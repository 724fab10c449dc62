/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): video encoding settings. */
package com.netease.lava.nertc.sdk.video;

/** How a video stream is encoded. A size or rate of 0 leaves the choice to the engine. */
public class NERtcEncodeConfig {

    /** Frame rates the encoder can run at; {@link #value} is frames per second (0: the engine's default). */
    public enum NERtcVideoFrameRate {
        FRAME_RATE_FPS_DEFAULT(0),
        FRAME_RATE_FPS_7(7),
        FRAME_RATE_FPS_10(10),
        FRAME_RATE_FPS_15(15),
        FRAME_RATE_FPS_24(24),
        FRAME_RATE_FPS_30(30);

        public final int value;

        NERtcVideoFrameRate(int value) {
            this.value = value;
        }
    }

    /** What to give up first when bandwidth is short. */
    public enum NERtcDegradationPreference {
        DEGRADATION_DEFAULT,
        DEGRADATION_MAINTAIN_FRAMERATE,
        DEGRADATION_MAINTAIN_QUALITY,
        DEGRADATION_BALANCED
    }

    public NERtcVideoFrameRate frameRate = NERtcVideoFrameRate.FRAME_RATE_FPS_DEFAULT;
    public NERtcDegradationPreference degradationPrefer = NERtcDegradationPreference.DEGRADATION_DEFAULT;
    /** Bitrate in kbps; 0 lets the engine choose. */
    public int bitrate;
}
