/*
 * Converts a member query result into NEChatroomMember objects that keep only account, nick and
 * avatar, in the order received. It reports them with code 0 and "Success", while a null result is
 * reported as code -1.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NECallback2
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomMember

internal class RealFetchMembersCallback(
  private val callback: NECallback<List<NEChatroomMember>>
) : NECallback2<List<ChatRoomMember>>() {
  override fun onSuccess(data: List<ChatRoomMember>?) {
    // A non-null but empty list still succeeds, delivering an empty memberList.
    val memberList = mutableListOf<NEChatroomMember>()
    if (data != null) {
      data.forEach { neMember ->
        memberList.add(
            NEChatroomMember(
                neMember.account,
                neMember.nick,
                neMember.avatar))
      }
      callback.onResult(0, "Success", memberList)
    } else {
      CallbackExt.onResult(callback, -1, "fetchChatRoomMembers but data is empty")
    }
  }

  /**
   * Code and message of a failed query pass through unchanged.
   */
  override fun onError(code: Int, message: String?) {
    CallbackExt.onResult(callback, code, message)
  }
}
