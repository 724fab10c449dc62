package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent
import kotlinx.coroutines.flow.Flow

/**
 * The room events the room service sends through the IM layer, for every room.
 */
internal interface RoomEventsRepository : BaseRepository {

    /**
     * Events from chatroom custom messages and passthrough data, in arrival order. The flow is
     * shared without replay, so a late collector misses earlier events.
     */
    val roomEvents: Flow<RoomEvent>
}
