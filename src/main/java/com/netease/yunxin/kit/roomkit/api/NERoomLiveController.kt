package com.netease.yunxin.kit.roomkit.api

/**
 * 房间直播控制器
 */
interface NERoomLiveController {

    /**
     * 获取当前直播信息
     * @return 直播信息，房间没有直播信息时为 null
     */
    fun getLiveInfo(): NERoomLiveInfo?

    /**
     * 开始直播
     * @param request 直播请求
     * @param callback 结果回调，成功时返回直播信息
     */
    fun startLive(request: NERoomLiveRequest, callback: NECallback<NERoomLiveInfo>?)

    /**
     * 更新直播的标题、布局与成员
     * @param request 直播请求
     * @param callback 结果回调，成功时返回直播信息
     */
    fun updateLive(request: NERoomLiveRequest, callback: NECallback<NERoomLiveInfo>?)

    /**
     * 结束直播
     * @param callback 结果回调
     */
    fun stopLive(callback: NECallback<Unit>?)
}
