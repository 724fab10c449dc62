/*
 * Captures one progress reading for a file path and, applied to each file transfer listener,
 * reports the transferred and total counts unchanged.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.roomkit.api.service.NEFileTransferListener

internal class FileTransferProgressNotifier(
    private val filePath: String,
    private val transferred: Long,
    private val total: Long,
) : (NEFileTransferListener) -> Unit {

    override fun invoke(listener: NEFileTransferListener) {
        listener.onFileTransferProgress(filePath, transferred, total)
    }

}
