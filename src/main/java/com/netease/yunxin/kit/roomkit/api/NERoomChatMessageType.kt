package com.netease.yunxin.kit.roomkit.api

/**
 * 聊天室消息类型
 */
enum class NERoomChatMessageType {
    /** 文本消息 */
    TEXT,

    /** 图片消息 */
    IMAGE,

    /** 文件消息 */
    FILE,

    /** 自定义消息 */
    CUSTOM,

    /** 通知消息 */
    NOTIFACATION,
}
