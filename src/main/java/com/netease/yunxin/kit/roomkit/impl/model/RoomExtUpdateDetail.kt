/*
 * Holds a room's new ext value and the operating member, which Gson reads from the JSON key
 * operatorMember.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal data class RoomExtUpdateDetail(
    val ext: String?,
    @SerializedName("operatorMember")
    val operator: MemberInfo
)
