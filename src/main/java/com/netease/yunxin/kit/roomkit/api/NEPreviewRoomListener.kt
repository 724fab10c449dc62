package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcLastmileProbeResult

/**
 * 预览房间监听器，[NERoomListener] 同样继承这些回调
 */
interface NEPreviewRoomListener {

    /**
     * 网络质量探测结果
     *
     * @param result 探测结果
     */
    fun onRtcLastmileProbeResult(result: NERoomRtcLastmileProbeResult)

    /**
     * 网络质量探测的质量评分
     *
     * @param quality 网络质量
     */
    fun onRtcLastmileQuality(quality: Int)

    /**
     * 虚拟背景开关结果
     *
     * @param enabled 是否已开启
     * @param reason 原因
     */
    fun onRtcVirtualBackgroundSourceEnabled(enabled: Boolean, reason: Int)
}
