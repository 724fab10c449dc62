package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.api.view.NEWhiteboardView
import org.json.JSONException

/**
 * 白板控制器
 */
interface NERoomAnnotationController : NEBaseController {
    /**
     * 白板是否开启
     */
    fun isAnnotationEnabled(): Boolean

    /**
     * 启用白板时锁定视频尺寸
     *
     * @param width  视频宽度
     * @param height 视频高度
     */
    @Throws(JSONException::class)
    fun lockCameraWithContent(width: Int, height: Int): Int

    /**
     * 设置白板显示View
     * @param view whiteboard view
     */
    @Throws(JSONException::class)
    fun setupCanvas(view: NEWhiteboardView): Int

    /**
     * 重置白板
     *
     * @param view whiteboard view
     */
    fun resetCanvas(view: NEWhiteboardView): Int

    /**
     * 设置是否可编辑
     *
     * @param enable 是否可编辑
     */
    @Throws(JSONException::class)
    fun setEnableDraw(enable: Boolean): Int

}
