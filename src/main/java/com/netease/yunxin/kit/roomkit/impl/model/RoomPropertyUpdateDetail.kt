package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

/**
 * Payload of a room property update or delete: the properties concerned, read by
 * RoomPropertiesDeserializer (known sections such as "live" or "mute", and custom
 * {"value", "time"} entries), and the operator, if any.
 */
internal data class RoomPropertyUpdateDetail(
  val properties: RoomProperties,
  @SerializedName("operatorMember") val operator: MemberInfo?
)
