package com.netease.yunxin.kit.roomkit.api

/**
 * 智能字幕消息
 */
interface NERoomCaptionMessage {
    /**
     * 获取发送者UUID
     * @return 发送者Uuid
     */
    val fromUserUuid: String

    /**
     * 获取字幕消息内容
     * @return 字幕消息内容
     */
    val content: String

    /**
     * 字幕消息是否为最终字幕
     * @return 是否为最终字幕
     */
    val isFinal: Boolean

    /**
     * 字幕消息时间戳
     * @return 字幕消息时间戳
     */
    val timestamp: Long
}
