package com.netease.yunxin.kit.roomkit.api.service

/**
 * 登录状态监听器
 */
interface NEAuthListener {

    /**
     * 登录状态事件
     *
     * @param evt 事件
     */
    fun onAuthEvent(evt: NEAuthEvent)
}
