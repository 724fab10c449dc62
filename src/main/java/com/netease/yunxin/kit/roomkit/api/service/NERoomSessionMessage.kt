package com.netease.yunxin.kit.roomkit.api.service

import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum

/**
 * 会话消息
 * @param sessionId 会话ID
 * @param sessionType 会话类型
 * @param messageId 消息ID
 * @param data 需要发送的消息内容，需要自行编码成Base64后传入
 * @param time 消息发送时间
 */
data class NERoomSessionMessage(
    val sessionId: String,
    val sessionType: NERoomSessionTypeEnum,
    val messageId: String?,
    val data: String = "",
    val time: Long
)
