package com.netease.yunxin.kit.roomkit.api.service

/**
 * 自定义消息
 * @param senderUuid 自定义消息发送者
 * @param data 自定义消息内容
 * @param roomUuid 自定义消息房间ID
 * @param commandId 协议ID
 */
data class NERoomCustomMessage(
    override val senderUuid: String?,
    override val data: String = "",
    val roomUuid: String?,
    val commandId: Int,
) : INECustomMessage
