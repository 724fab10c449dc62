package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Answer to an incremental fetch: either a whole snapshot, or the events missed since the asked
 * sequence, in order. Events the client cannot parse are left out of replayEvents.
 */
internal data class RoomEventsOrSnapshotResult(
  @SerializedName("snapshot") private val snapshotResult: RoomSnapshotResult? = null,
  @SerializedName("events") private val events: List<RoomEvent?>? = null
) {
  val hasSnapshot: Boolean
    get() = snapshotResult != null

  /** The snapshot; only read it when [hasSnapshot] is true. */
  val snapshot: RoomSnapshotResult
    get() = snapshotResult!!

  val hasReplayEvents: Boolean
    get() = !events.isNullOrEmpty()

  val replayEvents: List<RoomEvent>
    get() = events.orEmpty().filterNotNull()
}
