/*
 * Result of joining a room: the local member, sequence, room details and the member list.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class JoinRoomResultV2(
  val member: LocalMember,
  val sequence: Int,
  val room: RoomDetail,
  val members: List<RoomMember>
)
