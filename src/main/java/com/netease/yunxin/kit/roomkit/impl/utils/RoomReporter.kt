/*
 * Process-wide reporter: init stores the context and registers the RoomKit XKit service only in
 * the main process. Events go to XKitReporter once reporting is enabled.
 */
package com.netease.yunxin.kit.roomkit.impl.utils

import android.content.Context
import com.netease.yunxin.kit.common.utils.isMainProcess
import com.netease.yunxin.kit.corekit.XKit
import com.netease.yunxin.kit.corekit.report.Event
import com.netease.yunxin.kit.corekit.report.XKitReporter
import com.netease.yunxin.kit.roomkit.impl.RoomXKitService
import com.netease.yunxin.kit.roomkit.impl.SDKContext

object RoomReporter : BaseRoomReporter {

    private var context: Context? = null

    /**
     * Off by default; reportEvent drops every event until this is set true.
     */
    var isReportEnabled = false

    fun init(context: Context, appKey: String) {
        this.context = context
        if (isMainProcess(context)) {
            XKit.setDefaultKey(appKey)
            XKit.instance().registerService(RoomXKitService(appKey))
        }
    }

    override fun reportEvent(event: Event) {
        if (isReportEnabled) {
            // Each event is tagged with the current user id taken from SDKContext.
            XKitReporter.report("RoomKit", SDKContext.current.currentUserId, event)
        }
    }
}
