package com.netease.yunxin.kit.roomkit.api

/**
 * 单值回调，用于把选择结果交回给请求方
 */
fun interface NEValueCallback<T> {

    /**
     * 返回结果值
     *
     * @param value 结果值
     */
    fun onReceiveValue(value: T)
}
