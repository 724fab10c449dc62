/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): a raw video frame. */
package com.netease.lava.nertc.sdk.video;

/** One picture of video: I420 bytes or a GL texture, its size, rotation and time. */
public class NERtcVideoFrame {

    /** How the picture is held. */
    public enum Format {
        I420,
        NV21,
        TEXTURE_OES,
        TEXTURE_RGB
    }

    public Format format = Format.I420;
    public byte[] data;
    public int textureId;
    public float[] transformMatrix;
    public int width;
    public int height;
    /** Rotation in degrees: 0, 90, 180 or 270. */
    public int rotation;
    public long timeStamp;
}
