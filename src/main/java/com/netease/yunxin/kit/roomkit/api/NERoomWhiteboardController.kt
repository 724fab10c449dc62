/*
 * Declares the whiteboard contract for a room: starting and stopping sharing for oneself or
 * another member, asking who is sharing, binding or unbinding a view that shows the board, and
 * adjusting the canvas.
 */
package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.api.view.NEWhiteboardView

import org.json.JSONException

/**
 * Sharing calls report their outcome through an NECallback, while canvas calls return an Int at
 * once; four canvas methods declare JSONException, so Java callers must catch it.
 */
interface NERoomWhiteboardController : NEBaseController {
    /**
     * 启动白板共享
     */
    fun startWhiteboardShare(callback: NECallback<Unit>)

    /**
     * 停止白板共享
     */
    fun stopWhiteboardShare(callback: NECallback<Unit>)

    /**
     * 停止指定成员的白板共享
     */
    fun stopMemberWhiteboardShare(userUuid: String, callback: NECallback<Unit>)

    /**
     * 获取正在共享白板成员的ID
     */
    fun getWhiteboardSharingUserUuid(): String?

    /**
     * 绑定呈现画面的WhiteboardView
     */
    @Throws(JSONException::class)
    fun setupWhiteboardCanvas(view: NEWhiteboardView): Int

    /**
     * 解绑呈现画面的WhiteboardView
     */
    fun resetWhiteboardCanvas(view: NEWhiteboardView): Int

    /**
     * 设置画布背景颜色
     * @param color 格式 #ff12ee
     */
    @Throws(JSONException::class)
    fun setCanvasBackgroundColor(color: String): Int

    /**
     * 设置画布是否可操作
     */
    @Throws(JSONException::class)
    fun setEnableDraw(enable: Boolean): Int

    /**
     * 锁定画布
     * @param width 锁定宽度
     * @param height 锁定高度
     */
    @Throws(JSONException::class)
    fun lockCameraWithContent(width: Int, height: Int): Int
}
