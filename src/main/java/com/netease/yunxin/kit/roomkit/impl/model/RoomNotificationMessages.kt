package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.NERoomChatEventType
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessageType
import com.netease.yunxin.kit.roomkit.api.NERoomChatNotificationMessage
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType

/**
 * Chat message of notification type. messageType is declared in the body, so it is always
 * NOTIFACATION and is left out of the generated equals, hashCode, copy and toString. Avatar,
 * receivers, operator, members and recalled message id may be null.
 */
internal data class RoomNotificationMessages(
    /*
     * message uuid.
     */
    override val messageUuid: String,

    /*
     * uuid of sender.
     */
    override val fromUserUuid: String,

    /*
     * nickname of sender.
     */
    override val fromNick: String,

    /*
     * avatar of sender.
     */
    override val fromAvatar: String?,

    /*
     * uuid list of receiver.
     */
    override val toUserUuidList: List<String>?,

    /*
     * sending time.
     */
    override val time: Long,

    /*
     * notification messages type.
     */
    override val eventType: NERoomChatEventType,

    /*
     * operator
     */
    override val operateBy: NERoomMember?,

    /*
     * members
     */
    override val members: List<NERoomMember>?,

    /*
     * recalledMessageId
     */
    override val recalledMessageId: String?,
    override val chatroomType: NEChatroomType
) : NERoomChatNotificationMessage {
    /*
     * type of this message.
     */
    override val messageType: NERoomChatMessageType = NERoomChatMessageType.NOTIFACATION
}
