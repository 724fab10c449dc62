package com.netease.yunxin.kit.roomkit.api

/**
 * 聊天室通知消息的事件类型
 */
enum class NERoomChatEventType {
    /** 未定义的事件 */
    UNDEFINED,

    /** 成员进入聊天室 */
    ENTER,

    /** 成员离开聊天室 */
    EXIT,

    /** 消息撤回 */
    RECALL,
}
