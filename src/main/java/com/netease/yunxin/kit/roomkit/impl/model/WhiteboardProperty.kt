package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Room property "whiteboard": the name of the room's whiteboard channel.
 */
internal data class WhiteboardProperty(
  val channelName: String?
)
