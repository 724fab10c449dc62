/*
 * Starts and stops whiteboard sharing by writing or deleting the room property
 * `WHITEBOARD_SHARING_UUID` through `RoomRepository`; the current sharer is read back from
 * `roomData`. Canvas calls go to one `WhiteboardManager`, configured from the local member's
 * whiteboard auth, the key, the server config and the room's whiteboard channel. Every call first
 * checks `isSupported`, which depends only on that channel name. Every path reports an `ApiEvent`,
 * except the null-config exit in `setupWhiteboardCanvas`.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomWhiteboardController
import com.netease.yunxin.kit.roomkit.api.model.NEWhiteboardServerConfig
import com.netease.yunxin.kit.roomkit.api.view.NEWhiteboardView
import com.netease.yunxin.kit.roomkit.impl.model.PropertyKeys
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.repository.RoomRepository
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.whiteboard.WhiteboardManager

/**
 * The room's shared whiteboard: the sharing member is the room property "wbSharingUuid", the
 * canvas a WhiteboardManager bound to the room's whiteboard channel. Without that channel every
 * call answers -1.
 */
internal class NERoomWhiteboardControllerImpl(
    private val whiteboardKey: String,
    private val serverConfig: NEWhiteboardServerConfig?,
    private val roomData: RoomData,
    private val roomRepository: RoomRepository,
    private val roomListenerRegistry: ListenerRegistry<NERoomListener>,
    private val roomApiReporter: InRoomReporter
) : CoroutineRunner(), NERoomWhiteboardController, IDestroyable {

    /**
     * One manager lives for the whole controller, so a background colour set earlier survives a
     * later `setupWhiteboardCanvas`.
     */
    private val whiteboardManager = WhiteboardManager()

    /**
     * A null channel name becomes "", which `isSupported` treats as no whiteboard.
     */
    private val whiteboardChannelName: String
        get() = roomData.whiteboardChannelName ?: ""

    override fun startWhiteboardShare(callback: NECallback<Unit>) {
        RoomLog.api(TAG, "startWhiteboardShare")
        val cb = ApiEventCallback(roomApiReporter, ApiEvent("startWhiteboardShare"), callback)
        if (!isSupported()) {
            CallbackExt.onResult(cb, -1, NOT_SUPPORTED)
            return
        }
        // Writes the local member's uuid as the property's value; the share starts once the
        // property is set on the server.
        launch(cb) {
            roomRepository.updateRoomProperty(
                roomData.roomUuid,
                PropertyKeys.WHITEBOARD_SHARING_UUID,
                mapOf("value" to roomData.localMember.uuid)
            )
        }
    }

    override fun stopWhiteboardShare(callback: NECallback<Unit>) {
        // Stops the local member's own share.
        stopShare("stopWhiteboardShare", roomData.localMember.uuid, callback)
    }

    override fun stopMemberWhiteboardShare(userUuid: String, callback: NECallback<Unit>) {
        // Stops another member's share.
        stopShare("stopMemberWhiteboardShare", userUuid, callback)
    }

    /**
     * Ends the share of [userUuid]; an error unless that member is the one sharing.
     */
    private fun stopShare(api: String, userUuid: String, callback: NECallback<Unit>) {
        RoomLog.api(TAG, "$api: userUuid=$userUuid")
        val event = ApiEvent(api).addParam("userUuid", userUuid)
        val cb = ApiEventCallback(roomApiReporter, event, callback)
        if (!isSupported()) {
            CallbackExt.onResult(cb, -1, NOT_SUPPORTED)
            return
        }
        // Checked against the local `roomData` before any request. For example, if "a" is sharing,
        // stopping "b" answers -1 and sends nothing.
        if (roomData.whiteboardSharingUuid != userUuid) {
            CallbackExt.onResult(cb, -1, "$userUuid is not sharing the whiteboard")
            return
        }
        launch(cb) {
            // Deleting the property is what ends the share.
            roomRepository.deleteRoomProperty(roomData.roomUuid, PropertyKeys.WHITEBOARD_SHARING_UUID)
        }
    }

    override fun getWhiteboardSharingUserUuid(): String? = roomData.whiteboardSharingUuid

    override fun setupWhiteboardCanvas(view: NEWhiteboardView): Int {
        RoomLog.api(TAG, "setupWhiteboardCanvas,view:$view")
        // When `buildWhiteboardConfig` answers null, this returns -1 without reporting an event,
        // unlike the `canvasCall` paths.
        val config = buildWhiteboardConfig(
            roomData.localMember.wbAuth,
            whiteboardKey,
            serverConfig,
            roomData,
            whiteboardChannelName
        ) ?: return -1
        return canvasCall(ApiEvent("setupWhiteboardCanvas")) {
            // The background is the colour last set through `setCanvasBackgroundColor`, or white
            // if none was set.
            whiteboardManager.init(
                view,
                config,
                roomListenerRegistry,
                true,
                whiteboardManager.backgroundColor ?: DEFAULT_BACKGROUND
            )
        }
    }

    override fun resetWhiteboardCanvas(view: NEWhiteboardView): Int {
        RoomLog.api(TAG, "resetWhiteboardCanvas,view:$view")
        // Finishes the manager's use of the given view.
        return canvasCall(ApiEvent("resetWhiteboardCanvas")) { whiteboardManager.finish(view) }
    }

    override fun setCanvasBackgroundColor(color: String): Int {
        RoomLog.api(TAG, "setCanvasBackgroundColor, color:$color")
        val apiEvent = ApiEvent("setCanvasBackgroundColor").addParam("color", color)
        return canvasCall(apiEvent) { whiteboardManager.setBackgroundColor(color) }
    }

    override fun setEnableDraw(enable: Boolean): Int {
        RoomLog.api(TAG, "setWhiteboardEnableDraw, enable:$enable")
        val apiEvent = ApiEvent("setWhiteboardEnableDraw").addParam("enable", enable)
        return canvasCall(apiEvent) { whiteboardManager.setEnableDraw(enable) }
    }

    override fun lockCameraWithContent(width: Int, height: Int): Int {
        RoomLog.api(TAG, "lockCameraWithContent: ${width}x$height")
        val apiEvent = ApiEvent("lockWhiteboardCameraWithContent")
            .addParam("width", width)
            .addParam("height", height)
        return canvasCall(apiEvent) { whiteboardManager.lockCameraWithContent(width, height) }
    }

    /**
     * Runs [action] on the canvas when the room has a whiteboard, else answers -1; either way
     * reports [apiEvent] once with the code returned.
     */
    private fun canvasCall(apiEvent: ApiEvent, action: () -> Unit): Int {
        // The support check comes first, so the action never runs without a whiteboard channel.
        if (!isSupported()) {
            apiEvent.setResult(-1, NOT_SUPPORTED)
            roomApiReporter.reportEvent(apiEvent)
            return -1
        }
        // If the action throws, the exception propagates and no event is reported.
        action()
        apiEvent.setResult(0)
        roomApiReporter.reportEvent(apiEvent)
        return 0
    }

    /**
     * The whiteboard is available only when the room has a non-empty whiteboard channel name.
     */
    override fun isSupported(): Boolean = whiteboardChannelName.isNotEmpty()

    /**
     * Finishes whichever view the manager currently holds.
     */
    override fun destroy() {
        whiteboardManager.finish(whiteboardManager.getWhiteboardView())
    }

    companion object {
        const val TAG = "NERoomWhiteboardControllerImpl"
        private const val NOT_SUPPORTED = "Whiteboard is not supported"
        private const val DEFAULT_BACKGROUND = "#ffffff"
    }
}
