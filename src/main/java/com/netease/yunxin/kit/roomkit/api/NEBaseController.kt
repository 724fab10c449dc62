package com.netease.yunxin.kit.roomkit.api

/**
 * 房间内各功能控制器的基础接口
 */
interface NEBaseController {

    /**
     * 当前房间是否支持该控制器的功能
     *
     * @return 支持返回 true
     */
    fun isSupported(): Boolean
}
