/*
 * Reports a change to a room's member limit, carrying the old and new counts, as a room info
 * change event.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class RoomMaxMembersChange(
    override val source: RoomData,
    oldValue: Int,
    newValue: Int
) : RoomInfoChangeEvent() {
    override val oldValue: Int? = oldValue
    override val newValue: Int? = newValue
}
