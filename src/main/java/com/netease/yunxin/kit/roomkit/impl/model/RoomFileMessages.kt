/*
 * Holds one file chat message as an immutable value for the NERoomChatFileMessage interface, with
 * nullable fields for optional metadata such as md5, local path and thumbnail.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.NERoomChatFileMessage
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessageType
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType

internal data class RoomFileMessages(
  override val messageUuid: String,
  override val fromUserUuid: String,
  override val fromNick: String,
  override val fromAvatar: String?,
  override val toUserUuidList: List<String>?,
  override val time: Long,
  override val displayName: String?,
  override val extension: String?,
  override val md5: String?,
  override val url: String,
  override val size: Long,
  override val thumbPath: String?,
  override val path: String?,
  override val chatroomType: NEChatroomType
) : NERoomChatFileMessage {
  /**
   * Computed on each read rather than stored, so it is always FILE and stays out of the data
   * class's equals, copy and toString.
   */
  override val messageType: NERoomChatMessageType
    get() = NERoomChatMessageType.FILE
}
