package com.netease.yunxin.kit.roomkit.api.service

/**
 * 自定义消息
 */
interface INECustomMessage {
    /** 消息发送者 */
    val senderUuid: String?

    /** 消息内容 */
    val data: String
}
