package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.roomkit.api.NEPreviewRoomContext
import com.netease.yunxin.kit.roomkit.api.NEPreviewRoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomRtcBaseController
import com.netease.yunxin.kit.roomkit.api.model.NEServerConfig
import com.netease.yunxin.kit.roomkit.api.service.NEPreviewRoomOptions
import com.netease.yunxin.kit.roomkit.api.service.NEPreviewRoomParams
import com.netease.yunxin.kit.roomkit.impl.rtc.NERtcCallbackWrapper
import com.netease.yunxin.kit.roomkit.impl.rtc.PreviewControllerImpl

/**
 * A room seen before joining it: the parameters and options it was previewed with and the
 * server config of the kit at that time, the preview controller with its own engine, and the
 * listeners of that engine's events.
 */
internal class NEPreviewRoomContextImpl(
  val params: NEPreviewRoomParams,
  val options: NEPreviewRoomOptions,
  val serverConfig: NEServerConfig?
) : NEPreviewRoomContext {

  private val previewRoomListenerRegistry = ListenerRegistry<NEPreviewRoomListener>()

  private val previewController = PreviewControllerImpl(
    rtcCallback = object : NERtcCallbackWrapper() {
      override fun onVirtualBackgroundSourceEnabled(enabled: Boolean, reason: Int) {
        previewRoomListenerRegistry.notifyListeners {
          it.onRtcVirtualBackgroundSourceEnabled(enabled, reason)
        }
      }
    }
  )

  override fun getPreviewController(): NERoomRtcBaseController = previewController

  override fun addPreviewRoomListener(listener: NEPreviewRoomListener) {
    previewRoomListenerRegistry.addListener(listener)
  }

  override fun removePreviewRoomListener(listener: NEPreviewRoomListener) {
    previewRoomListenerRegistry.removeListener(listener)
  }
}
