package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName
import com.netease.yunxin.kit.roomkit.impl.live.RoomLiveInfo

/**
 * Live state message (cmd 111), outside the room sequence: the room's live info as it now stands,
 * read from the JSON "data" object.
 */
internal data class RoomLiveChangeMessageEvent(
  override val appKey: String?,
  override val roomUuid: String?,
  override val cmd: Int,
  @SerializedName("data") val detail: RoomLiveInfo
) : RoomEvent
