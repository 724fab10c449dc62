package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType

/**
 * 聊天室消息
 */
interface NERoomChatMessage {
    /**
     * 获取消息UUID
     * @return 消息UUID
     */
    val messageUuid: String

    /**
     * 获取消息类型
     * @return 消息类型
     */
    val messageType: NERoomChatMessageType

    /**
     * 获取接收消息的聊天室类型
     * @return 接收消息的聊天室类型
     */
    val chatroomType: NEChatroomType

    /**
     * 获取发送者UUID
     * @return 发送者Uuid
     */
    val fromUserUuid: String

    /**
     * 获取发送者头像
     * @return 发送者头像
     */
    val fromAvatar: String?

    /**
     * 获取发送者昵称
     * @return 发送者昵称
     */
    val fromNick: String

    /**
     * 获取接收者UUID列表
     * @return 接收者Uuid列表
     */
    val toUserUuidList: List<String>?

    /**
     * 获取消息时间戳
     * @return 消息时间戳
     */
    val time: Long
}
