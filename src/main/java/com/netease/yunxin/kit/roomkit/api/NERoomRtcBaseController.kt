package com.netease.yunxin.kit.roomkit.api

import android.opengl.EGLContext

import com.netease.lava.api.IVideoRender
import com.netease.yunxin.kit.roomkit.api.model.NERoomCameraPositionType
import com.netease.yunxin.kit.roomkit.api.model.NERoomVideoConfig
import com.netease.yunxin.kit.roomkit.api.model.NERoomVirtualBackgroundSource
import com.netease.yunxin.kit.roomkit.api.view.NERoomVideoView

/**
 * Room kit 基础能力，包含美颜以及音视频渲染相关操作
 */
interface NERoomRtcBaseController : NEBaseController {

    /**
     * 外接视频帧渲染器
     */
    fun setupLocalVideoRender(videoRender: IVideoRender): Int

    /**
     * 绑定本地预览渲染
     */
    fun setupLocalVideoCanvas(videoView: NERoomVideoView): Int

    /**
     * 开启相机预览
     */
    fun startPreview(): Int

    /**
     * 绑定本地预览渲染
     */
    fun startPreview(videoView: NERoomVideoView): Int

    /**
     * 停止相机预览
     */
    fun stopPreview(): Int

    /**
     * 停止相机预览
     */
    fun stopPreview(releaseRtc: Boolean): Int

    /**
     * 切换前置/后置摄像头
     */
    fun switchCamera(): Int

    /**
     * 切换到指定位置的摄像头
     */
    fun switchCameraWithPosition(cameraPos: NERoomCameraPositionType): Int

    /**
     * 打开美颜功能
     */
    fun startBeauty(): Int

    /**
     * 关闭美颜功能
     */
    fun stopBeauty(): Int

    /**
     * 设置美颜效果
     */
    fun setBeautyEffect(beautyType: NERoomBeautyEffectType, level: Float): Int

    /**
     * 开关美颜
     */
    fun enableBeauty(isOpenBeauty: Boolean): Int

    /**
     *  设置本地视频配置
     *  @param videoConfig 视频配置
     */
    fun setLocalVideoConfig(videoConfig: NERoomVideoConfig): Int

    /**
     * 设置美颜滤镜强度
     */
    fun setBeautyFilterLevel(level: Float): Int

    /**
     * 设置美颜滤镜
     */
    fun addBeautyFilter(path: String): Int

    /**
     * 移除美颜滤镜
     */
    fun removeBeautyFilter(): Int

    /**
     * 设置脸型贴纸
     */
    fun addBeautySticker(path: String): Int

    /**
     * 移除脸型贴纸
     */
    fun removeBeautySticker(): Int

    /**
     * 设置视频帧回调（自定义采集/渲染/视频前处理使用），通过callback进行原始视频帧数据的修改
     * @param textureWithI420 纹理帧是否同时带 I420 数据，默认false
     */
    fun setVideoFrameCallback(
        textureWithI420: Boolean = false,
        callback: (videoFrame: NERoomVideoFrame) -> NERoomVideoFrame)

    /**
     * 获取房间SDK使用的EglContext
     */
    fun getEglContext(): EGLContext?

    /**
     * 开启虚拟背景功能
     */
    fun enableVirtualBackground(
        enabled: Boolean,
        backgroundSource: NERoomVirtualBackgroundSource
    ): Int

}
