/*
 * RoomMember for the local user; it adds no members of its own and forwards every constructor
 * argument to the superclass.
 */
package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Arguments are reordered on the way up: the superclass expects properties and streams before
 * clientType.
 */
internal class LocalMember(
  userName: String,
  userUuid: String,
  userIcon: String?,
  role: String,
  clientType: String,
  properties: MemberProperties,
  streams: StreamsInfo,
  ext: String?,
  rtcUid: String?,
  rtcKey: String?,
  rtcToken: String?,
  wbAuth: WhiteBoardAuth?,
  annotationAuth: WhiteBoardAuth?,
  inWaitingRoom: Boolean,
  state: Int?,
  inviteState: Int?,
  inviteType: Int?
) : RoomMember(
  userName,
  userUuid,
  userIcon,
  role,
  properties,
  streams,
  clientType,
  ext,
  rtcUid,
  rtcKey,
  rtcToken,
  wbAuth,
  annotationAuth,
  inWaitingRoom,
  state,
  inviteState,
  inviteType
)
