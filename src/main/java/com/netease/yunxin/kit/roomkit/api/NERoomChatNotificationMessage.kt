package com.netease.yunxin.kit.roomkit.api

/**
 * 聊天室通知消息
 */
interface NERoomChatNotificationMessage : NERoomChatMessage {
    /** 通知事件类型 */
    val eventType: NERoomChatEventType

    /** 操作者 */
    val operateBy: NERoomMember?

    /** 相关成员 */
    val members: List<NERoomMember>?

    /** 被撤回消息的 UUID，仅撤回事件有值 */
    val recalledMessageId: String?
}
