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
    fun getMessageUuid(): String

    /**
     * 获取消息类型
     * @return 消息类型
     */
    fun getMessageType(): NERoomChatMessageType

    /**
     * 获取接收消息的聊天室类型
     * @return 接收消息的聊天室类型
     */
    fun getChatroomType(): NEChatroomType

    /**
     * 获取发送者UUID
     * @return 发送者Uuid
     */
    fun getFromUserUuid(): String

    /**
     * 获取发送者头像
     * @return 发送者头像
     */
    fun getFromAvatar(): String

    /**
     * 获取发送者昵称
     * @return 发送者昵称
     */
    fun getFromNick(): String

    /**
     * 获取接收者UUID列表
     * @return 接收者Uuid列表
     */
    fun getToUserUuidList(): List<String>

    /**
     * 获取消息时间戳
     * @return 消息时间戳
     */
    fun getTime(): Long
}
