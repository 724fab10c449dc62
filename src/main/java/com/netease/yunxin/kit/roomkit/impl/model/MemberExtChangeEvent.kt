/*
 * Models a sequenced member-ext change event, whose other fields override SequenceRoomEvent; Gson
 * fills detail from the JSON "data" key.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

data class MemberExtChangeEvent(
  override val appKey: String?,
  override val sequence: Int,
  override val snapshot: String?,
  override val roomUuid: String,
  override val cmd: Int,

  @SerializedName("data") val detail: MemberExtChangeDetail
) : SequenceRoomEvent
