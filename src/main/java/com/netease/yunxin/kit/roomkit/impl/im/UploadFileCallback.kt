/*
 * Adapts an IM SDK upload request callback to an optional NECallback and logs each outcome; when
 * the callback is null, only the log records the result.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.RequestCallback
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

class UploadFileCallback(callback: NECallback<String?>?) : RequestCallback<String?> {
    private val callback: NECallback<String?>?

    init {
        this.callback = callback
    }

    override fun onSuccess(param: String?) {
        RoomLog.i(TAG, "Upload file success: $param")
        // Success always reports code 0 with the string the SDK returned.
        callback?.onResult(0, "Success", param)
    }

    override fun onFailed(code: Int) {
        val msg = "Upload file failed, code: $code"
        RoomLog.e(TAG, msg)
        callback?.let { CallbackExt.onResult(it, code, msg) }
    }

    override fun onException(exception: Throwable?) {
        val msg = "Upload file exception: " +
            (exception?.message ?: "null")
        RoomLog.e(TAG, msg)
        // Exceptions carry no SDK code, so -1 is reported; a missing exception message shows as
        // null.
        callback?.let { CallbackExt.onResult(it, -1, msg) }
    }

    companion object {
        private const val TAG = "IMRepositoryImpl"
    }
}
