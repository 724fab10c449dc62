/*
 * Immutable custom chat message implementing NERoomChatCustomMessage, with its payload carried as
 * raw text in attachStr.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.NERoomChatCustomMessage
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessageType
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType

data class RoomCustomMessages(
  override val messageUuid: String,
  override val fromUserUuid: String,
  override val fromNick: String,
  override val fromAvatar: String?,
  override val toUserUuidList: List<String>?,
  override val attachStr: String,
  override val time: Long,
  override val chatroomType: NEChatroomType,
) : NERoomChatCustomMessage {
  /**
   * Fixed to CUSTOM for every instance; being declared in the body, it is left out of equals,
   * hashCode, toString and copy.
   */
  override val messageType: NERoomChatMessageType = NERoomChatMessageType.CUSTOM
}
