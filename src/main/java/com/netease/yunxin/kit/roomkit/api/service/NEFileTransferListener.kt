package com.netease.yunxin.kit.roomkit.api.service

/** 文件发送监听器 */
interface NEFileTransferListener {

  /**
   * 上传文件进度回调
   *
   * @param key 文件key
   * @param transferred 已传输大小(Byte)
   * @param total 文件总大小(Byte)
   */
  fun onFileTransferProgress(key: String, transferred: Long, total: Long)
}
