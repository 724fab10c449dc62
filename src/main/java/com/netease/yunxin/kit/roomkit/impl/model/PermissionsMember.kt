package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Member permissions of a room template: who may publish which stream.
 */
internal data class PermissionsMember(
  val streams: PermissionStreams
)
