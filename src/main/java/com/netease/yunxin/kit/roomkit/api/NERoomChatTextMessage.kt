package com.netease.yunxin.kit.roomkit.api

/**
 * 聊天室文本消息
 */
interface NERoomChatTextMessage : NERoomChatMessage {
    /** 文本内容 */
    val text: String
}
