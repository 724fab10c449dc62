package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.netease.yunxin.kit.roomkit.impl.repository.MemberPropertiesDeserializer
import com.netease.yunxin.kit.roomkit.impl.repository.RoomPropertiesDeserializer
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

/**
 * Turns room event JSON into [RoomEvent] objects through [RoomEventDeserializer].
 */
internal object RoomEventFactory {

  /**
   * Gson that reads room events, room properties and member properties in their wire form; also
   * fit for responses that contain them (snapshots, replayed events).
   */
  val gson: Gson = GsonBuilder()
    .registerTypeAdapter(RoomEvent::class.java, RoomEventDeserializer)
    .registerTypeAdapter(RoomProperties::class.java, RoomPropertiesDeserializer)
    .registerTypeAdapter(MemberProperties::class.java, MemberPropertiesDeserializer)
    .create()

  /**
   * Parses the attachment of a chatroom custom message, which is the event's JSON. Returns null
   * (after logging) for anything that is not a room event.
   */
  fun parseEventFromChatroomChannel(attachStr: String?): RoomEvent? = parseEvent(attachStr)

  /**
   * Parses the data of an IM pass-through notification, which is the event's JSON. Returns null
   * (after logging) for anything that is not a room event.
   */
  fun parseEventFromPassThroughChannel(data: String?): RoomEvent? = parseEvent(data)

  private fun parseEvent(json: String?): RoomEvent? {
    if (json.isNullOrEmpty()) {
      return null
    }
    return runCatching {
      gson.fromJson(json, RoomEvent::class.java)
    }.onFailure {
      RoomLog.e("RoomEventFactory", "parse room event fail: $json", it)
    }.getOrNull()
  }
}
