/*
 * Holds a user uuid, a name and a flag that Gson reads from JSON key repeatedCall.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.google.gson.annotations.SerializedName

data class NERoomAppCallInfo(
    val userUuid: String?,
    val name: String?,
    @SerializedName("repeatedCall")
    val isRepeatedCall: Boolean
)
