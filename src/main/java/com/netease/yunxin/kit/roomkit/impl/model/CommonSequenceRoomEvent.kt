package com.netease.yunxin.kit.roomkit.impl.model

/**
 * A sequenced event whose cmd this client does not know. It carries nothing to apply, but keeps
 * its place in the room's sequence.
 */
data class CommonSequenceRoomEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int
) : SequenceRoomEvent
