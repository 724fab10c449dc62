package com.netease.yunxin.kit.roomkit.impl.model

/**
 * A room snapshot and the sequence of the last event it includes; events with a higher sequence
 * come after it.
 */
internal data class RoomSnapshotResult(
  val sequence: Int,
  val snapshot: Snapshot
)
