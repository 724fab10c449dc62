/*
 * Carries a room's ext string before and after a change, tied to its RoomData.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class RoomExtChange(
    override val source: RoomData,
    override val oldValue: String?,
    override val newValue: String?
) : RoomInfoChangeEvent()
