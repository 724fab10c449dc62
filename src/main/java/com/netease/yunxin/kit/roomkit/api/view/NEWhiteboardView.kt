/*
 * Hosts the whiteboard page in a WebView that enables JavaScript and lets media play without a
 * user gesture. File chooser requests from the page pass through FixWebChromeClient to a lambda,
 * then to this view's onShowFileChooser, then to the WhiteboardJsBridge given to
 * setWhiteboardJsBridge. JavaScript alerts and SSL errors are shown as non-cancelable dialogs
 * whose buttons resolve the pending JsResult or SslErrorHandler.
 */
package com.netease.yunxin.kit.roomkit.api.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.net.http.SslError
import android.util.AttributeSet
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.netease.yunxin.kit.roomkit.R
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.whiteboard.bridge.WhiteboardJsBridge

class NEWhiteboardView : WebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        settings.mediaPlaybackRequiresUserGesture = false
        settings.javaScriptEnabled = true
        // The lambda looks up the view's bridge when a request arrives, not when the client is
        // built, so a bridge set later is still used.
        val chromeClient = FixWebChromeClient(context) { valueCallback, fileChooserParams ->
            return@FixWebChromeClient onShowFileChooser(valueCallback, fileChooserParams)
        }
        webChromeClient = chromeClient
        webViewClient = FixWebViewClient()
    }

    private fun onShowFileChooser(
        valueCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        // With no bridge set, false is returned and WebView treats the request as not handled.
        var result = false
        whiteboardJsBridge?.let {
            result = it.setFileValueCallback(fileChooserParams.acceptTypes, valueCallback)
        }
        return result
    }

    private var whiteboardJsBridge: WhiteboardJsBridge? = null

    /**
     * Until this is called, every file chooser request from the page is declined.
     */
    fun setWhiteboardJsBridge(whiteboardJsBridge: WhiteboardJsBridge) {
        this.whiteboardJsBridge = whiteboardJsBridge
    }

    class FixWebChromeClient constructor(
        private val context: Context,
        private val showFileChooser: (
            ValueCallback<Array<Uri>>,
            WebChromeClient.FileChooserParams
        ) -> Boolean
    ) : WebChromeClient() {

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            return showFileChooser(filePathCallback, fileChooserParams)
        }

        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            val builder = AlertDialog.Builder(view.context)
            builder.setTitle("Alert")
            builder.setMessage(message)
            // The page's alert() call stays blocked until confirm() is called, and this button is
            // the only way to close the dialog.
            builder.setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int -> result.confirm() }
            builder.setCancelable(false)
            builder.create().show()
            // Returning true tells WebView this client handles the alert, so its default dialog is
            // not shown.
            return true
        }

        private var whiteboardJsBridge: WhiteboardJsBridge? = null
    }

    class FixWebViewClient : WebViewClient() {
        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            RoomLog.e(TAG, "$error")
            val builder = AlertDialog.Builder(view.context)
            builder.setTitle(R.string.ssl_error_title)
            builder.setMessage("$error")
            // OK keeps loading despite the error and Cancel stops it; with a null handler, both
            // buttons only close the dialog.
            builder.setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int -> handler?.proceed() }
            builder.setNegativeButton(android.R.string.cancel) { _: DialogInterface?, _: Int ->
                handler?.cancel()
            }
            // The back button cannot dismiss the dialog, so a choice is made through one of the
            // two buttons.
            builder.setCancelable(false)
            builder.create().show()
        }
    }

    companion object {
        const val TAG = "NEWhiteboardView"
    }
}
