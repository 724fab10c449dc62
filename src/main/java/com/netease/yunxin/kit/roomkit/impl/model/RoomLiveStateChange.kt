package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.impl.live.RoomLiveInfo

/**
 * The room's live info changed; either side is null while the room has none.
 */
internal class RoomLiveStateChange(
  override val source: RoomData,
  override val oldValue: RoomLiveInfo?,
  override val newValue: RoomLiveInfo?
) : RoomInfoChangeEvent()
