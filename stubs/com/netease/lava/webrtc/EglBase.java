/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): the GL context holder. */
package com.netease.lava.webrtc;

import android.opengl.EGLContext;

/**
 * Holds the GL context the engine renders with. This engine renders nothing and opens no GL
 * display, so it holds no context.
 */
public class EglBase {

    private boolean released;

    protected EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    /** The GL context held, or null when there is none (always, here). */
    public EGLContext getEglContext() {
        return null;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
