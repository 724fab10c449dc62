/*
 * Request for a host seat action: only action is required, and Gson maps the user field to the
 * JSON name toUserUuid.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal data class ExecuteHostSeatActionRequest(
  val action: Int,
  val seatIndex: Int? = null,
  @SerializedName("toUserUuid") val user: String? = null,
  val lockIndex: Boolean? = null,
)
