/*
 * Tags API events with the room's uuid and archive id before handing them to the global
 * RoomReporter. reportApi builds an event from an API name and params, runs the action, then
 * reports it.
 */
package com.netease.yunxin.kit.roomkit.impl.utils

import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.corekit.report.Event

internal class InRoomReporter(
        private var roomUuid: String? = null,
        private var roomArchiveId: String? = null
) : BaseRoomReporter {

    override fun reportEvent(event: Event) {
        // Other event types are dropped here, not forwarded.
        if (event is ApiEvent) {
            event.id1 = roomUuid
            event.id2 = roomArchiveId

            RoomReporter.reportEvent(event)
        }
    }

    internal fun <T> reportApi(
            api: String,
            params: Map<String, Any> = mapOf(),
            action: (apiEvent: ApiEvent) -> T
    ): T {
        val apiEvent = ApiEvent(api)
        params.forEach { (k, v) ->
            apiEvent.addParam(k, v)
        }

        val result = action(apiEvent)

        // Sent only after action returns; if it throws, no event is reported.
        reportEvent(apiEvent)

        return result
    }

    internal fun reportApi(
            api: String,
            params: Map<String, Any> = mapOf(),
            action: () -> Int
    ): Int {
        return reportApi(api, params) { apiEvent ->
            val result = action()

            // The action's Int return value is stored as the event's result before reporting.
            apiEvent.setResult(result)

            result
        }
    }
}
