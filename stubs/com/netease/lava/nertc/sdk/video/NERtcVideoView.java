/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): the video view. */
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.netease.lava.api.IVideoRender;

/**
 * A view the engine can draw a user's video into. This engine carries no media, so the view stays
 * as laid out.
 */
public class NERtcVideoView extends FrameLayout implements IVideoRender {

    public NERtcVideoView(Context context) {
        super(context);
    }

    public NERtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
