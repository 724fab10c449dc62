package com.netease.yunxin.kit.roomkit.api

/**
 * 区分成功与失败的回调
 *
 * A result with code [NEErrorCode.SUCCESS] goes to [onSuccess] and any other code to [onError].
 * Both do nothing unless overridden, so a subclass overrides only the outcome it handles.
 */
abstract class NECallback2<T> : NECallback<T> {

    override fun onResult(code: Int, message: String?, data: T?) {
        if (code == NEErrorCode.SUCCESS) {
            onSuccess(data)
        } else {
            onError(code, message)
        }
    }

    /**
     * 成功回调
     *
     * @param data 结果数据
     */
    open fun onSuccess(data: T?) {
    }

    /**
     * 失败回调
     *
     * @param code 错误码
     * @param message 错误信息
     */
    open fun onError(code: Int, message: String?) {
    }
}
