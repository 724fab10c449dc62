/*
 * Exposes annotation drawing for a room through a single WhiteboardManager, and treats annotation
 * as supported only while the room data holds a non-empty annotation channel name. Each public
 * call logs itself, builds an ApiEvent and checks isSupported. If unsupported, it reports the
 * event with -1 and returns -1; otherwise it forwards to the manager, reports 0 and returns 0.
 * setupCanvas is the only place the manager is initialized with a view and config, while
 * resetCanvas and destroy both finish a view on it.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NERoomAnnotationController
import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.model.NEWhiteboardServerConfig
import com.netease.yunxin.kit.roomkit.api.view.NEWhiteboardView
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.whiteboard.WhiteboardManager

internal class NERoomAnnotationControllerImpl(
    private val annotationKey: String,
    private val serverConfig: NEWhiteboardServerConfig?,
    private val roomData: RoomData,
    private val roomListenerRegistry: ListenerRegistry<NERoomListener>,
    private val roomApiReporter: InRoomReporter
) : CoroutineRunner(), NERoomAnnotationController, IDestroyable {

    private val annotationManager = WhiteboardManager()

    /**
     * A null channel name becomes an empty string, so isSupported returns false rather than
     * throwing when the room has no annotation channel.
     */
    private val annotationChannelName: String
        get() = roomData.annotationChannelName ?: ""

    /**
     * This is re-read from the local member on every access, so setupCanvas always builds its
     * config from the current annotation auth.
     */
    private val annotationAuth
        get() = roomData.localMember.annotationAuth

    override fun isAnnotationEnabled(): Boolean {
            // Only the exact string "1" in the annotationState room property counts as enabled; a
            // missing property or any other value gives false. This does not consult isSupported.
            val property = roomData.propertyHolder.value["annotationState"]
            return property?.value == "1"
        }

    override fun setEnableDraw(enable: Boolean): Int {
        RoomLog.api(TAG, "setAnnotationEnableDraw, enable:$enable")

        val apiEvent = ApiEvent("setAnnotationEnableDraw")
        apiEvent.addParam("enable", enable)

        // The failure is reported before returning, so unsupported calls still reach the reporter
        // with code -1.
        if (!isSupported()) {
            apiEvent.setResult(-1, "Annotation is not supported")
            roomApiReporter.reportEvent(apiEvent)
            return -1
        }
        annotationManager.setEnableDraw(enable)
        apiEvent.setResult(0)
        roomApiReporter.reportEvent(apiEvent)
        return 0
    }

    override fun lockCameraWithContent(width: Int, height: Int): Int {
        RoomLog.api(TAG, "lockCameraWithContent: ${width}x$height")

        val apiEvent = ApiEvent("lockAnnotationCameraWithContent")
        apiEvent.addParam("width", width)
        apiEvent.addParam("height", height)

        if (!isSupported()) {
            apiEvent.setResult(-1, "Annotation is not supported")
            roomApiReporter.reportEvent(apiEvent)
            return -1
        }
        annotationManager.lockCameraWithContent(width, height)
        apiEvent.setResult(0)
        roomApiReporter.reportEvent(apiEvent)
        return 0
    }

    override fun setupCanvas(view: NEWhiteboardView): Int {
        RoomLog.api(TAG, "setupAnnotationCanvas,view:$view")

        val apiEvent = ApiEvent("setupAnnotationCanvas")

        if (!isSupported()) {
            apiEvent.setResult(-1, "Annotation is not supported")
            roomApiReporter.reportEvent(apiEvent)
            return -1
        }
        // The member's own annotation wbKey takes precedence; the constructor key is only the
        // fallback. Without a numeric RTC uid or account info, -1 is returned before the manager
        // is initialized.
        val config = buildWhiteboardConfig(
            annotationAuth,
            annotationKey,
            serverConfig,
            roomData,
            annotationChannelName
        ) ?: return -1
        // The background passed is rgba with alpha 0, so the annotation layer is fully transparent
        // over whatever is drawn beneath it.
        annotationManager.init(view, config, roomListenerRegistry, false, "rgba(255, 255, 255, 0)")
        apiEvent.setResult(0)
        roomApiReporter.reportEvent(apiEvent)
        return 0
    }

    override fun resetCanvas(view: NEWhiteboardView): Int {
        RoomLog.api(TAG, "resetCanvas,view:$view")

        val apiEvent = ApiEvent("resetCanvas")

        if (!isSupported()) {
            RoomLog.e(TAG, "Failed to reset annotation. Not support")
            apiEvent.setResult(
                -1,
                "annotation is not supported"
            )
            roomApiReporter.reportEvent(apiEvent)
            return -1
        }
        // This finishes the view the caller passes in, not the view the manager currently holds;
        // destroy uses the latter.
        annotationManager.finish(view)
        apiEvent.setResult(0)
        roomApiReporter.reportEvent(apiEvent)

        return 0
    }

    /**
     * This check gates all four canvas and draw methods, so an empty channel name disables every
     * one of them.
     */
    override fun isSupported(): Boolean = annotationChannelName.isNotEmpty()

    override fun destroy() {
        // Unlike resetCanvas, this path neither checks isSupported nor reports an ApiEvent.
        annotationManager.finish(annotationManager.getWhiteboardView())
    }

    companion object {
        const val TAG = "NERoomAnnotationControllerImpl"
    }
}
