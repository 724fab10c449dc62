/*
 * Runs once a join token is available. It disables local audio and video on the main channel,
 * opens a join_channel step on the interval event, and asks the RTC repository to join with the
 * controller's room uuid and RTC uid. A return of zero only means the join call was accepted, so
 * the callback is stored in the controller's joinRtcChannelCallback field instead of being
 * completed here. Any other return value is sent straight back to the callback as the error code.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.impl.CallbackExt
import com.netease.yunxin.kit.roomkit.impl.IntervalEventCallback
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class RtcControllerImplJoinChannelCallback :
    ((String) -> Unit) {
    override fun invoke(token: String) {
        this.controller.disableMainChannelLocalAudio()
        this.controller.disableMainChannelLocalVideo()
        this.event.beginStep("join_channel")
        val result = this.controller.rtcRepository.joinChannel(
            token,
            this.controller.roomUuid,
            this.controller.rtcUid!!.toLong()
        )
        if (result == 0) {
            RoomLog.i("RtcControllerImpl", "Join channel success")
            val callback = this.eventCallback
            this.controller.joinRtcChannelCallback = callback
        } else {
            RoomLog.e("RtcControllerImpl", "Join channel error: result=$result")
            CallbackExt.onResult(
                this.eventCallback,
                result,
                "Join channel error"
            )
        }
    }

    private val controller: RtcControllerImpl
    private val event: IntervalEvent
    private val eventCallback: IntervalEventCallback<Unit>

    constructor(
        controller: RtcControllerImpl,
        event: IntervalEvent,
        eventCallback: IntervalEventCallback<Unit>
    ) {
        this.controller = controller
        this.event = event
        this.eventCallback = eventCallback
    }
}
