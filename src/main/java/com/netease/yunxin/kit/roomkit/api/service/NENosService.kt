/*
 * Declares a storage service that uploads a local file by path, returning a String result through
 * an optional callback, with add/remove hooks for transfer listeners.
 */
package com.netease.yunxin.kit.roomkit.api.service

import com.netease.yunxin.kit.roomkit.api.NECallback

/**
 * NOS云存储
 */
interface NENosService : NEBaseService {

    /**
     * Call removeFileTransferListener with the same instance to unregister it.
     */
    fun addFileTransferListener(listener: NEFileTransferListener)

    fun removeFileTransferListener(listener: NEFileTransferListener)

    /**
     * 上传资源
     * @param filePath 文件路径
     * @param callback 上传结果回调
     */
    fun uploadResource(filePath: String, callback: NECallback<String>?)
}
