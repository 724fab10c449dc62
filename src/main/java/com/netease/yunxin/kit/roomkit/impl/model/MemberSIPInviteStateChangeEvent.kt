/*
 * Sequenced room event whose JSON "data" object Gson maps into detail as SIPInviteStateChangeData.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal data class MemberSIPInviteStateChangeEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,
  @SerializedName("data") val detail: SIPInviteStateChangeData
) : SequenceRoomEvent
