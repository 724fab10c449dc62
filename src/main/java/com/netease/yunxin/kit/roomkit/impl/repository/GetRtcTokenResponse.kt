/*
 * Response holding RTC tokens as a string-keyed map whose values have no fixed type.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

data class GetRtcTokenResponse(val tokens: Map<String, Any>)
