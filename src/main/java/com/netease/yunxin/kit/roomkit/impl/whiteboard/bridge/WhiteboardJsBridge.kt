package com.netease.yunxin.kit.roomkit.impl.whiteboard.bridge

import android.net.Uri
import android.webkit.ValueCallback
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NEValueCallback
import com.netease.yunxin.kit.roomkit.api.view.NEWhiteboardView
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import org.json.JSONObject

/**
 * Link between a whiteboard view and the room: it forwards the page's file requests to the room
 * listeners and hands the page the commands of the native side.
 */
class WhiteboardJsBridge(
  private val view: NEWhiteboardView,
  private val roomListenerRegistry: ListenerRegistry<NERoomListener>
) {

  /**
   * Asks the room listeners to choose files of the given types; the first answer goes back to the
   * page. Returns true: the request is taken over by the listeners.
   */
  fun setFileValueCallback(
    acceptTypes: Array<String>,
    valueCallback: ValueCallback<Array<Uri>>
  ): Boolean {
    var answered = false
    val callback = NEValueCallback<Array<Uri>> { value ->
      if (!answered) {
        answered = true
        valueCallback.onReceiveValue(value)
      }
    }
    roomListenerRegistry.notifyListeners { it.onWhiteboardShowFileChooser(acceptTypes, callback) }
    return true
  }

  /**
   * Hands a command to the page (window.WhiteboardBridge.receive), when one is loaded.
   */
  fun send(action: String, params: Map<String, Any?>) {
    val message = JSONObject().put("action", action).put("params", JSONObject(params)).toString()
    RoomLog.i(TAG, "send: $message")
    if (view.url != null) {
      view.evaluateJavascript(
        "window.WhiteboardBridge && window.WhiteboardBridge.receive($message)",
        null
      )
    }
  }

  companion object {
    const val TAG = "WhiteboardJsBridge"
  }
}
