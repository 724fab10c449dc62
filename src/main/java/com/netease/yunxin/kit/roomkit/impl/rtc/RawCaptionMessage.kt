/*
 * Holds one raw caption entry for Gson, mapping snake_case JSON keys onto these properties.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.google.gson.annotations.SerializedName

/**
 * Unannotated properties must match their JSON key names exactly.
 */
data class RawCaptionMessage(
    @SerializedName("user_id")
    val rtcUserId: Long,
    val timestamp: Long,
    val content: String,
    val language: String,
    @SerializedName("is_final")
    val isFinal: Boolean,
    @SerializedName("have_translation")
    val hasTranslation: Boolean
)
