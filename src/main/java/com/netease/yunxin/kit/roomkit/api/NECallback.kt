package com.netease.yunxin.kit.roomkit.api

/**
 * 异步操作结果回调
 *
 * Every asynchronous call of the kit answers here once. [code] is [NEErrorCode.SUCCESS] when the
 * call succeeded and an error code otherwise; [data] is the result, or null when the call has
 * none or failed. A callback that takes a type accepts every subtype of it.
 */
fun interface NECallback<in T> {

    /**
     * 结果回调
     *
     * @param code 结果码，0 表示成功
     * @param message 结果信息
     * @param data 结果数据
     */
    fun onResult(code: Int, message: String?, data: T?)
}
