package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Room property "wbSharingUuid": value is the uuid of the member sharing the whiteboard.
 */
internal data class WhiteboardSharingUuidProperty(
  val value: String?
)
