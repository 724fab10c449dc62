package com.netease.yunxin.kit.roomkit.api

/**
 * 预览房间上下文，由 [com.netease.yunxin.kit.roomkit.api.service.NERoomService.previewRoom] 创建
 */
interface NEPreviewRoomContext {

    /**
     * 获取预览控制器，入会前开启相机预览、美颜等
     * @return 预览控制器
     */
    fun getPreviewController(): NERoomRtcBaseController

    /**
     * 添加预览房间监听
     * @param listener 预览房间监听
     */
    fun addPreviewRoomListener(listener: NEPreviewRoomListener)

    /**
     * 移除预览房间监听
     * @param listener 预览房间监听
     */
    fun removePreviewRoomListener(listener: NEPreviewRoomListener)
}
