package com.netease.yunxin.kit.roomkit.api.model

/**
 * get history session messages param
 * @param sessionId session id
 * @param sessionType session type
 * @param fromTime start time filter
 * @param toTime end time filter
 * @param limit limit
 * @param order order
 */
data class NERoomGetSessionMessagesHistoryParam(
    val sessionId: String?,
    val sessionType: NERoomSessionTypeEnum,
    val fromTime: Long?,
    val toTime: Long?,
    val limit: Int? = 20,
    val order: NEMessageSearchOrder
)
