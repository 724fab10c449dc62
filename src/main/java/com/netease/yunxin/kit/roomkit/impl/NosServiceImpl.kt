/*
 * Exposes file upload and transfer-listener registration by delegating to the IM repository;
 * uploads are checked for existence and given a MIME type on the calling thread, then passed to
 * the repository inside a launched coroutine.
 */
package com.netease.yunxin.kit.roomkit.impl

import android.webkit.MimeTypeMap

import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.service.NEFileTransferListener
import com.netease.yunxin.kit.roomkit.api.service.NENosService
import com.netease.yunxin.kit.roomkit.impl.im.IMRepository
import com.netease.yunxin.kit.roomkit.impl.repository.RepositoryCenter
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

import java.io.File

class NosServiceImpl : CoroutineRunner(), InitializeAwareService, NENosService {
  companion object {
    const val TAG = "NENosService"
  }

  /**
   * Looked up on first use rather than at construction.
   */
  private val imRepository: IMRepository by lazy {
    RepositoryCenter.ofRepo(IMRepository::class.java)
  }

  override fun addFileTransferListener(listener: NEFileTransferListener) {
    imRepository.addFileTransferListener(listener)
  }

  override fun removeFileTransferListener(listener: NEFileTransferListener) {
    imRepository.removeFileTransferListener(listener)
  }

  /**
   * A missing file reports -1 through the callback at once and launches nothing.
   */
  override fun uploadResource(filePath: String, callback: NECallback<in String>?) {
    RoomLog.i(TAG, "uploadResource: $filePath")
    val file = File(filePath)
    if (!file.exists()) {
      RoomLog.i(TAG, "uploadResource: $filePath")
      callback?.onResult(-1, "file not exist", null)
      return
    }
    val mineType = getMimeType(filePath)
    launch {
      imRepository.uploadFile(file, mineType, callback)
    }
  }

  /**
   * Uses only the path's extension, e.g. "b.png" gives "image/png"; unknown or absent extensions
   * fall back to a generic binary type.
   */
  private fun getMimeType(filePath: String): String {
    val extension = MimeTypeMap.getFileExtensionFromUrl(filePath)
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
      ?: "application/octet-stream"
  }
}
