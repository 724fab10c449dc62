package com.netease.yunxin.kit.roomkit.impl.im

/**
 * Receives the messages of the joined chatrooms and the progress of their attachments.
 */
interface IMChatroomMessageListener {

  /**
   * One batch of messages of one chatroom, in the order they arrived.
   */
  fun onReceiveIMChatroomMessage(chatroomId: String, messages: List<IMChatroomMessage>)

  /**
   * Progress of an attachment transfer; messageUuid is the message key given when sending, else
   * the message uuid.
   */
  fun onIMMessageAttachmentProgress(messageUuid: String, transferred: Long, total: Long)
}
