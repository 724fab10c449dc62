/*
 * Produces the token for joining the RTC channel. A non-empty one-shot token already held by the
 * local member is wrapped as a success result with code 0. Otherwise, a fetch_token step is
 * opened, the service is asked, and the request's code, message, id and cost are recorded on that
 * step.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.impl.ensureSupportedOrThrow
import com.netease.yunxin.kit.roomkit.impl.model.NEResult

internal suspend fun RtcControllerImpl.joinRtcChannelStep(
    event: IntervalEvent
): NEResult<String> {
    ensureSupportedOrThrow()
    val oneShotToken = this.roomData.localMember.getOneshotRtcToken()
    return if (!oneShotToken.isNullOrEmpty()) {
        NEResult(0, data = oneShotToken)
    } else {
        event.beginStep("fetch_token")
        val result = this.retrofitRtcService.joinRtcChannel(this.roomUuid)
        event.currentStep()?.setResult(result.code, result.msg, result.requestId, result.costMillis)
        result
    }
}
