/*
 * Chatroom file message that holds the remote url and size, plus optional local path, thumbnail
 * path, md5, display name and extension. It also carries the usual sender metadata.
 */
package com.netease.yunxin.kit.roomkit.impl.im

class IMChatroomFileMessage(
  override val uuid: String,
  val displayName: String?,
  val extension: String?,
  val md5: String?,
  val url: String,
  val size: Long,
  val thumbPath: String?,
  val path: String?,
  override val fromNick: String?,
  override val fromAvatar: String?,
  override val time: Long,
  override val senderExtension: Map<String, Any>?
) :
  IMChatroomMessage
