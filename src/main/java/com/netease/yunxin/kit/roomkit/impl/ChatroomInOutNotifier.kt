/*
 * Turns a member's chatroom join or leave event into the matching join or leave callback on one
 * listener.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.model.ChatroomInOutStateChange
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent

internal class ChatroomInOutNotifier(
  private val evt: MemberPropertyChangeEvent,
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    // evt must be a ChatroomInOutStateChange; the single source member is wrapped in a one-element
    // list.
    if ((evt as ChatroomInOutStateChange).isJoined) {
      listener.onMemberJoinChatroom(listOf(evt.source))
    } else {
      listener.onMemberLeaveChatroom(listOf(evt.source))
    }
  }
}
