package com.netease.yunxin.kit.roomkit.api.service

import com.netease.yunxin.kit.roomkit.api.NECallback

/**
 * 登录服务
 */
interface NEAuthService : NEBaseService {

    /**
     * 登录
     * @param account 账号
     * @param token 令牌
     * @param callback 结果回调
     */
    fun login(account: String, token: String, callback: NECallback<Unit>?)

    /**
     * 添加登录状态监听
     * @param listener 监听器
     */
    fun addAuthListener(listener: NEAuthListener)

    /**
     * 移除登录状态监听
     * @param listener 监听器
     */
    fun removeAuthListener(listener: NEAuthListener)
}
