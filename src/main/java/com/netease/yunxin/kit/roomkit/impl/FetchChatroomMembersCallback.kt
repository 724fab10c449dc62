/*
 * Turns the result of one member query into a second, anchored query. The first member of the
 * returned page becomes the anchor for controller.realFetchMembers, which reuses the same channel,
 * query type, limit and callback. A null or empty page ends the chain with code -1.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.yunxin.kit.roomkit.api.NECallback2
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomMember

/**
 * 聊天室成员查询回调，以返回的首个成员为锚点继续调用 [NERoomChatControllerImpl.realFetchMembers]
 *
 * @param memberQueryType 聊天室成员查询类型
 * @param limit 限制人数
 * @param callback 回调，成功后的回调参数为成员列表[List]<[NEChatroomMember]>
 */
internal class FetchChatroomMembersCallback(
  private val callback: ApiEventCallback<List<NEChatroomMember>>,
  private val controller: NERoomChatControllerImpl,
  private val channelId: String,
  private val memberQueryType: MemberQueryType,
  private val limit: Int,
) : NECallback2<List<ChatRoomMember>>() {
  override fun onSuccess(data: List<ChatRoomMember>?) {
    // firstOrNull returns null for both a null list and an empty one, so either case takes the
    // error path.
    val member = data?.firstOrNull()
    if (member != null) {
      controller.realFetchMembers(
        channelId,
        memberQueryType,
        member,
        limit,
        callback,
      )
    } else {
      CallbackExt.onResult(callback, -1, "fetchChatRoomMembers but last member not found")
    }
  }
}
