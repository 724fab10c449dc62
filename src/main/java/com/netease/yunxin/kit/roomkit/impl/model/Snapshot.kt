package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The whole room at one point: its detail and every member.
 */
internal data class Snapshot(
  val room: RoomDetail,
  val members: List<RoomMember>
)
