/*
 * Gson deserializer that builds RoomProperties from a room-properties JSON object. Each known key
 * is removed from the object and deserialized through the context into its typed property. A
 * section that fails to parse becomes null instead of aborting the whole parse. Whatever keys
 * remain afterwards are collected as generic attributes. Input that is null or not a JSON object
 * yields a default RoomProperties.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.netease.yunxin.kit.roomkit.impl.live.RoomLiveInfo
import com.netease.yunxin.kit.roomkit.impl.model.AnnotationProperty
import com.netease.yunxin.kit.roomkit.impl.model.ChatroomProperty
import com.netease.yunxin.kit.roomkit.impl.model.MuteProperty
import com.netease.yunxin.kit.roomkit.impl.model.NERoomPropertyValue
import com.netease.yunxin.kit.roomkit.impl.model.RecordProperty
import com.netease.yunxin.kit.roomkit.impl.model.RoomProfileProperty
import com.netease.yunxin.kit.roomkit.impl.model.RoomProperties
import com.netease.yunxin.kit.roomkit.impl.model.RoomSeatProperty
import com.netease.yunxin.kit.roomkit.impl.model.RtcProperty
import com.netease.yunxin.kit.roomkit.impl.model.SipCidProperty
import com.netease.yunxin.kit.roomkit.impl.model.WaitingRoomProperty
import com.netease.yunxin.kit.roomkit.impl.model.WhiteboardProperty
import com.netease.yunxin.kit.roomkit.impl.model.WhiteboardSharingUuidProperty
import java.lang.reflect.Type

internal object RoomPropertiesDeserializer : JsonDeserializer<RoomProperties> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): RoomProperties {
        // A null element, or a JSON array or primitive, takes the else branch and produces an
        // empty default RoomProperties.
        return if (json != null && json.isJsonObject) {
            val jsonObject = json.asJsonObject
            // remove is used instead of get so that known sections are gone before the generic
            // attrs loop below runs; this changes the JsonObject passed in. Because of
            // runCatching, a malformed section leaves only its own field null while the other
            // sections still parse.
            val chat = jsonObject.remove("chatRoom")?.let {
                runCatching {
                    context.deserialize<ChatroomProperty>(it, ChatroomProperty::class.java)
                }.getOrNull()
            }
            val waitingRoom = jsonObject.remove("waitingRoom")?.let {
                runCatching {
                    context.deserialize<WaitingRoomProperty>(it, WaitingRoomProperty::class.java)
                }.getOrNull()
            }
            val whiteBoardClassic = jsonObject.remove("whiteboard")?.let {
                runCatching {
                    context.deserialize<WhiteboardProperty>(it, WhiteboardProperty::class.java)
                }.getOrNull()
            }
            val annotation = jsonObject.remove("annotation")?.let {
                runCatching {
                    context.deserialize<AnnotationProperty>(it, AnnotationProperty::class.java)
                }.getOrNull()
            }
            val live = jsonObject.remove("live")?.let {
                runCatching {
                    context.deserialize<RoomLiveInfo>(it, RoomLiveInfo::class.java)
                }.getOrNull()
            }
            val rtc = jsonObject.remove("rtc")?.let {
                runCatching {
                    context.deserialize<RtcProperty>(it, RtcProperty::class.java)
                }.getOrNull()
            }
            val record = jsonObject.remove("record")?.let {
                runCatching {
                    context.deserialize<RecordProperty>(it, RecordProperty::class.java)
                }.getOrNull()
            }
            val whiteboardSharingUuid = jsonObject.remove("wbSharingUuid")?.let {
                runCatching {
                    context.deserialize<WhiteboardSharingUuidProperty>(it, WhiteboardSharingUuidProperty::class.java)
                }.getOrNull()
            }
            val sipCid = jsonObject.remove("sip")?.let {
                runCatching {
                    context.deserialize<SipCidProperty>(it, SipCidProperty::class.java)
                }.getOrNull()
            }
            val seat = jsonObject.remove("roomSeat")?.let {
                runCatching {
                    context.deserialize<RoomSeatProperty>(it, RoomSeatProperty::class.java)
                }.getOrNull()
            }
            val roomProfile = jsonObject.remove("roomProfile")?.let {
                runCatching {
                    context.deserialize<RoomProfileProperty>(it, RoomProfileProperty::class.java)
                }.getOrNull()
            }
            val muted = jsonObject.remove("mute")?.let {
                runCatching {
                    context.deserialize<MuteProperty>(it, MuteProperty::class.java)
                }.getOrNull()
            }
            // Only entries that are objects with a primitive "value" are kept. For example,
            // "theme":{"value":"dark","time":5} becomes theme -> ("dark", 5), while "x":"y" or
            // "x":{"value":{}} is dropped.
            val attrs = buildMap<String, NERoomPropertyValue> {
                jsonObject.entrySet().forEach {
                    val valueElement = if (it.value.isJsonObject) {
                        it.value.asJsonObject.get("value")
                    } else {
                        null
                    }
                    if (valueElement is JsonPrimitive) {
                        // asString turns numeric and boolean primitives into text, so a value of 3
                        // is stored as "3".
                        val value = valueElement.asString
                        // A missing "time" field defaults to 0.
                        val time = it.value.asJsonObject.get("time")?.asLong ?: 0L
                        put(it.key, NERoomPropertyValue(value, time))
                    }
                }
            }
            // Known sections that were absent from the JSON, or that failed to parse, stay null
            // here.
            RoomProperties(
                chat = chat,
                waitingRoom = waitingRoom,
                whiteBoard = whiteBoardClassic,
                annotation = annotation,
                live = live,
                rtc = rtc,
                record = record,
                whiteboardSharingUuid = whiteboardSharingUuid,
                attrs = attrs,
                muted = muted,
                sipCid = sipCid,
                seat = seat,
                roomProfile = roomProfile,
            )
        } else {
            RoomProperties()
        }
    }
}
