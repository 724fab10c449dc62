package com.netease.yunxin.kit.roomkit.api.service

import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum

/**
 * 最近聊天消息
 * @param sessionId 会话ID
 * @param fromAccount 发送者ID
 * @param fromNick 发送者昵称
 * @param sessionType 会话类型
 * @param recentMessageId 最近一条消息ID
 * @param unreadCount 未读消息数
 * @param content 消息内容
 * @param time 消息时间
 */
data class NERoomRecentSession(
    val sessionId: String?,
    val fromAccount: String?,
    val fromNick: String?,
    val sessionType: NERoomSessionTypeEnum?,
    val recentMessageId: String?,
    val unreadCount: Int,
    val content: String?,
    val time: Long,
)
