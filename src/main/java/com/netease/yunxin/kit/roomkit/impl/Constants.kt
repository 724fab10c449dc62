/*
 * Helpers that copy a result's code, message, request id and cost onto report events, and that map
 * room end reasons to camel-case labels.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.corekit.report.TimeConsumingOperation
import com.netease.yunxin.kit.roomkit.api.NERoomEndReason
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.utils.RoomReporter

internal fun TimeConsumingOperation.setResult(result: NEResult<*>) {
    // Carries the request id and elapsed millis along with code and message; the ApiEvent overload
    // below records only code and message.
    setResult(result.code, result.msg, result.requestId, result.costMillis)
}

internal fun IntervalEvent.reportWithResult(result: NEResult<*>) {
    setResult(result.code, result.msg, result.requestId, result.costMillis)
    // Reports right after setting the result, through the shared RoomReporter object, so the
    // caller needs no separate report call.
    RoomReporter.reportEvent(this)
}

internal fun IntervalEvent.reportWithResult(code: Int, message: String?) {
    setResult(code, message)
    RoomReporter.reportEvent(this)
}

internal fun ApiEvent.setResult(result: NEResult<*>) {
    setResult(result.code, result.msg)
}

/**
 * The when lists every reason without an else branch, so a new enum constant fails compilation
 * until mapped; for example KICK_OUT yields kickOut.
 */
internal val NERoomEndReason.camelCaseName: String
    get() = when(this) {
        NERoomEndReason.LEAVE_BY_SELF -> "leaveBySelf"
        NERoomEndReason.SYNC_DATA_ERROR -> "syncDataError"
        NERoomEndReason.KICK_BY_SELF -> "kickBySelf"
        NERoomEndReason.KICK_OUT -> "kickOut"
        NERoomEndReason.CLOSE_BY_MEMBER -> "closeByMember"
        NERoomEndReason.END_OF_LIFE -> "endOfLife"
        NERoomEndReason.END_OF_RTC -> "endOfRtc"
        NERoomEndReason.ALL_MEMBERS_OUT -> "allMembersOut"
        NERoomEndReason.CLOSE_BY_BACKEND -> "closeByBackend"
        NERoomEndReason.LOGIN_STATE_ERROR -> "loginStateError"
        NERoomEndReason.UNKNOWN -> "unknown"
    }
