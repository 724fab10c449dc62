package com.netease.yunxin.kit.roomkit.api

import android.content.Context
import com.netease.yunxin.kit.roomkit.api.service.NEAuthService
import com.netease.yunxin.kit.roomkit.api.service.NEBaseService
import com.netease.yunxin.kit.roomkit.api.service.NEMessageChannelService
import com.netease.yunxin.kit.roomkit.api.service.NENosService
import com.netease.yunxin.kit.roomkit.api.service.NERoomService
import com.netease.yunxin.kit.roomkit.impl.RoomKitImplWithReporter

/**
 * NERoomKit 实例对象
 */
interface NERoomKit {

    /**
     * 初始化 NERoomKit 实例
     *
     * @param context 安卓上下文
     * @param callback 初始化结果回调
     */
    fun initialize(context: Context, options: NERoomKitOptions, callback: NECallback<Unit>)

    /**
     * NERoomKit 是否已经初始化
     *
     * @return 初始化状态
     */
    fun isInitialized() : Boolean

    /**
     * 获取设备ID
     */
    fun getDeviceId(): String

    /**
     * 上传日志
     * @param callback 上传结果回调
     */
    fun uploadLog(callback: NECallback<String>)

    /**
     * 切换语言
     *
     */
    fun switchLanguage(language: NERoomLanguage): Int

    /**
     * 添加全局事件监听
     *
     */
    fun addGlobalEventListener(listener: NEGlobalEventListener)

    /**
     * 移除全局事件监听
     *
     */
    fun removeGlobalEventListener(listener: NEGlobalEventListener)

    /**
     * 获取RoomKit版本信息
     * @return RoomKit版本信息
     */
    fun getSdkVersions(): NESDKVersions

    /**
     * 获取 Nos 服务
     */
    fun getNosService(): NENosService

    /**
     * 获取 RoomService
     */
    fun getRoomService(): NERoomService

    /**
     * 获取 AuthService
     */
    fun getAuthService(): NEAuthService

    /**
     * 获取 Message channel Service
     */
    fun getMessageChannelService(): NEMessageChannelService


    fun getSDKLogPath(): String


    /**
     * The result is nullable, so callers must handle a type for which the kit returns no service.
     */
    fun <T : NEBaseService> getService(type: Class<T>): T?

    /**
     * Invoke method，用于特殊针对某一平台的扩展功能。
     *
     * @param method 方法
     * @param arguments 参数
     * @return 返回值
     */
    fun invokeMethod(method: String, arguments: Map<String, Any>?): Any?


    companion object {
        // One shared implementation is built when the companion is first loaded. @JvmField exposes
        // it to Java as a static field, so every caller gets this same object.
        @JvmField
        val instance: NERoomKit = RoomKitImplWithReporter()


        // Returns that same instance. @JvmStatic lets Java call NERoomKit.getInstance() without
        // going through Companion.
        @JvmStatic
        fun getInstance() = instance
    }
}
