/*
 * Immutable text chat message: every interface field comes from the constructor except
 * messageType, which is always TEXT.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.NERoomChatMessageType
import com.netease.yunxin.kit.roomkit.api.NERoomChatTextMessage
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType

data class RoomTextMessages(
    override val messageUuid: String,
    override val fromUserUuid: String,
    override val fromNick: String,
    override val fromAvatar: String?,
    override val toUserUuidList: List<String>?,
    override val text: String,
    override val time: Long,
    override val chatroomType: NEChatroomType
) : NERoomChatTextMessage {
    /**
     * Declared in the body, so data-class equals, copy and toString ignore it and no instance can
     * report another type.
     */
    override val messageType: NERoomChatMessageType = NERoomChatMessageType.TEXT
}
