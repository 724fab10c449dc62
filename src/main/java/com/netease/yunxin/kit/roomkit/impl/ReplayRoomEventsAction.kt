/*
 * Replays a batch of room events through one dispatcher: it sets the dispatcher's ts once, then
 * hands each event, in list order, to roomContext.handleSingleRoomEvent.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent

internal class ReplayRoomEventsAction(
    private val ts: Long?,
    private val events: List<RoomEvent>,
    private val roomContext: RoomContextImpl
) : (EventsDispatcher) -> Unit {
    override fun invoke(dispatcher: EventsDispatcher) {
        dispatcher.ts = ts
        events.forEach {
            roomContext.handleSingleRoomEvent(dispatcher, it)
        }
    }
}
