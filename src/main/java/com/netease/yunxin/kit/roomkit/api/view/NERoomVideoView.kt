/*
 * A layout control that creates the engine's render view as its only child, stretched to fill it,
 * so it can be placed in a layout file or built in code; it also records a chosen scaling type,
 * which starts as aspect fill.
 */
package com.netease.yunxin.kit.roomkit.api.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.netease.lava.nertc.sdk.video.NERtcVideoView

/**
 * 音视频画面的显示控件，可在布局中使用。控件内含引擎的渲染视图 [rtcVideoView]，绑定到 RTC
 * 控制器后，引擎把画面渲染到该视图中。
 */
class NERoomVideoView : FrameLayout {
    constructor(context: Context) : super(context)
    /**
     * Layout inflation uses this constructor, passing the XML attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * 画面缩放方式
     */
    enum class VideoScalingType {
        /** 保持比例铺满控件，超出部分裁剪 */
        SCALE_ASPECT_FILL,

        /** 在完整显示与铺满之间取平衡 */
        SCALE_ASPECT_BALANCED,
    }

    /** 引擎的渲染视图，铺满本控件 */
    val rtcVideoView: NERtcVideoView = NERtcVideoView(context)

    /** 当前的画面缩放方式 */
    private var scalingType: VideoScalingType = VideoScalingType.SCALE_ASPECT_FILL

    /**
     * This runs after the property initializers above, so rtcVideoView already exists when it is
     * added here.
     */
    init {
        addView(rtcVideoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * 设置画面缩放方式
     * @param type 缩放方式
     */
    fun setScalingType(type: VideoScalingType) {
        scalingType = type
    }
}
