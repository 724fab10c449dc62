/*
 * SIP call result: user id, name, and a flag parsed from key repeatedCall.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.google.gson.annotations.SerializedName

data class NERoomSIPCallInfo(
  val userUuid: String?,
  val name: String?,
  @SerializedName(value = "repeatedCall") val isRepeatedCall: Boolean
)
