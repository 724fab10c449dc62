package com.netease.yunxin.kit.roomkit.impl.whiteboard

import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.view.NEWhiteboardView
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.whiteboard.bridge.WhiteboardJsBridge
import com.netease.yunxin.kit.roomkit.impl.whiteboard.config.WhiteboardConfig

/**
 * Drives one whiteboard (or annotation) canvas: binds it to a view with its config, keeps the
 * drawing state (draw enabled, camera lock, background) and hands every change to the page
 * through the view's [WhiteboardJsBridge].
 */
class WhiteboardManager {

  private var whiteboardView: NEWhiteboardView? = null

  private var jsBridge: WhiteboardJsBridge? = null

  /**
   * Config of the canvas in use; null while no view is bound.
   */
  var config: WhiteboardConfig? = null
    private set

  /**
   * True for a shared whiteboard, false for an annotation layer.
   */
  var isWhiteboard: Boolean = true
    private set

  var backgroundColor: String? = null
    private set

  var isDrawEnabled: Boolean = false
    private set

  /**
   * Content size the camera is locked to, or null when unlocked.
   */
  var cameraLockSize: Pair<Int, Int>? = null
    private set

  fun getWhiteboardView(): NEWhiteboardView? = whiteboardView

  /**
   * Binds view to the canvas described by config. A view bound before is released first. The page
   * at config.webServer, when given, is loaded into the view and receives the login command.
   */
  fun init(
    view: NEWhiteboardView,
    config: WhiteboardConfig,
    roomListenerRegistry: ListenerRegistry<NERoomListener>,
    isWhiteboard: Boolean,
    backgroundColor: String
  ) {
    RoomLog.i(TAG, "init: channel=${config.channelName}, isWhiteboard=$isWhiteboard")
    whiteboardView?.takeIf { it != view }?.let { finish(it) }
    this.whiteboardView = view
    this.config = config
    this.isWhiteboard = isWhiteboard
    this.backgroundColor = backgroundColor
    this.isDrawEnabled = false
    this.cameraLockSize = null
    val bridge = WhiteboardJsBridge(view, roomListenerRegistry)
    jsBridge = bridge
    view.setWhiteboardJsBridge(bridge)
    config.webServer?.let { view.loadUrl(it) }
    bridge.send(
      "login",
      mapOf(
        "appKey" to config.wbKey,
        "uid" to config.uid,
        "account" to config.appKey,
        "token" to config.accountToken,
        "channelName" to config.channelName,
        "checksum" to config.auth.checksum,
        "curTime" to config.auth.curTime,
        "nonce" to config.auth.nonce,
        "isWhiteboard" to isWhiteboard,
        "backgroundColor" to backgroundColor,
        "roomServer" to config.privateConf?.roomServerAddr
      )
    )
  }

  fun setEnableDraw(enable: Boolean) {
    isDrawEnabled = enable
    jsBridge?.send("enableDraw", mapOf("enable" to enable))
  }

  /**
   * Kept for the next canvas bound too.
   */
  fun setBackgroundColor(color: String) {
    backgroundColor = color
    jsBridge?.send("setBackgroundColor", mapOf("color" to color))
  }

  fun lockCameraWithContent(width: Int, height: Int) {
    cameraLockSize = width to height
    jsBridge?.send("lockCameraWithContent", mapOf("width" to width, "height" to height))
  }

  /**
   * Releases view when it is the bound one (or when null is given, whatever is bound): the page
   * is told to log out and the canvas state is cleared.
   */
  fun finish(view: NEWhiteboardView?) {
    val bound = whiteboardView ?: return
    if (view != null && view != bound) {
      return
    }
    RoomLog.i(TAG, "finish: channel=${config?.channelName}")
    jsBridge?.send("logout", emptyMap())
    whiteboardView = null
    jsBridge = null
    config = null
    isDrawEnabled = false
    cameraLockSize = null
  }

  companion object {
    const val TAG = "WhiteboardManager"
  }
}
