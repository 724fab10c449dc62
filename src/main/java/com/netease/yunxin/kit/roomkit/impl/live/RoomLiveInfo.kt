package com.netease.yunxin.kit.roomkit.impl.live

import com.netease.yunxin.kit.roomkit.api.NERoomLiveLayout

/**
 * The room's live stream as held in the room property "live": its state (the value of
 * NERoomLiveState), title, layout (by name, e.g. "GALLERY"), password, the members whose
 * streams are pushed, in order, the extension config and the extension info. Everything but state
 * may be absent.
 */
internal data class RoomLiveInfo(
  val state: Int,
  val title: String? = null,
  val liveLayout: NERoomLiveLayout? = null,
  val password: String? = null,
  val userUuidList: List<String>? = null,
  val extensionConfig: String? = null,
  val ext: String? = null
)
