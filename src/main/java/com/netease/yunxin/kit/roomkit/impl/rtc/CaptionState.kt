/*
 * Caption state, result code and optional message, parsed from engine JSON.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

data class CaptionState(
    val state: Int,
    val code: Int,
    val message: String?,
)
