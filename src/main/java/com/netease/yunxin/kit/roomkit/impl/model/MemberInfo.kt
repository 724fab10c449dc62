/*
 * Describes one room member as Gson reads it from JSON, keeping state, sub-state and invite type
 * as raw integers and exposing each as an enum.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

data class MemberInfo(
  val userUuid: String,
  val rtcUid: String?,
  val userName: String,
  val userIcon: String?,
  val role: String,
  val ext: String?,
  val clientType: String?,
  @SerializedName("state") private val _state: Int,
  @SerializedName("subState") private val _inviteState: Int,
  @SerializedName("inviteType") private val _inviteType: Int,
) {
  /**
   * Converted from the raw value on every read, so it always matches the stored integer.
   */
  val state: RoomMemberState
    get() = RoomMemberState.fromRawValue(_state)
  val inviteState: NERoomMemberInviteState
    get() = NERoomMemberInviteState.fromRawValue(_inviteState)
  val inviteType: NERoomMemberInviteType
    get() = NERoomMemberInviteType.fromRawValue(_inviteType)
  /**
   * Keys a member by user id and RTC id together; rtcUid may be null.
   */
  val memberKey: Pair<String, String?>
    get() = userUuid to rtcUid

  override fun toString(): String {
    return "Member($userName, $userUuid, $role, $ext, $state, $inviteState, $inviteType)"
  }
}
