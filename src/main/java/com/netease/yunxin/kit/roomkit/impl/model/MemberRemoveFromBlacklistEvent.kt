/*
 * Sequenced room event whose JSON "data" object Gson reads into detail as a
 * MemberRemoveFromBlacklistDetail, through the SerializedName mapping.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal data class MemberRemoveFromBlacklistEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,
  @SerializedName("data") val detail: MemberRemoveFromBlacklistDetail
) : SequenceRoomEvent
