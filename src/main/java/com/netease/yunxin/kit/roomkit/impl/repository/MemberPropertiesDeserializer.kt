/*
 * Gson deserializer turning a member JSON object into MemberProperties: states and mute are parsed
 * as typed objects, and the remaining keys become value/time properties when they have the
 * expected shape.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.netease.yunxin.kit.roomkit.impl.model.MemberMuteState
import com.netease.yunxin.kit.roomkit.impl.model.MemberProperties
import com.netease.yunxin.kit.roomkit.impl.model.MemberStates
import com.netease.yunxin.kit.roomkit.impl.model.NERoomPropertyValue

import java.lang.reflect.Type

internal object MemberPropertiesDeserializer : JsonDeserializer<MemberProperties> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): MemberProperties {
        // Null or non-object input yields fresh default states and mute, with no properties map
        // passed.
        return if (json == null || !json.isJsonObject) {
            MemberProperties(MemberStates(), MemberMuteState())
        } else {
            val jsonObject = json.asJsonObject
            // remove both reads and deletes the key, so the loop below never sees states or mute
            // as custom properties; an absent key passes null on.
            val states = context.deserialize<MemberStates>(
                jsonObject.remove("states"),
                MemberStates::class.java
            )
            val mute = context.deserialize<MemberMuteState>(
                jsonObject.remove("mute"),
                MemberMuteState::class.java
            )
            val properties = mutableMapOf<String, NERoomPropertyValue>()
            jsonObject.entrySet().forEach {
                val key = it.key
                val jsonElement = it.value
                // Only object entries whose value is a primitive are kept:
                // {"role":{"value":"host","time":12}} gives role -> ("host", 12); arrays, nested
                // objects and bare primitives are skipped.
                val value = if (jsonElement.isJsonObject) {
                    jsonElement.asJsonObject.get("value")
                } else {
                    null
                }
                if (value is JsonPrimitive) {
                    val time = jsonElement.asJsonObject.get("time")
                    // asString renders numbers and booleans as text, so a value of 3 is stored as
                    // "3"; time is read as a long.
                    val valueStr = value.asString
                    val timeLong = time.asLong
                    properties[key] = NERoomPropertyValue(valueStr, timeLong)
                }
            }
            MemberProperties(states, mute, properties)
        }
    }
}
