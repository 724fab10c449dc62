/*
 * Hands a chat room history query result to an optional caller callback. A non-null list goes on
 * with code 0 and "Success", a null list becomes code -1, and errors keep their code and message.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NECallback2
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage

/**
 * 聊天室历史消息查询结果回调
 *
 * @param callback 回调 [NECallback]，成功后的回调参数为消息列表[List]<[NERoomChatMessage]>
 */
internal class FetchChatroomHistoryMessagesCallback(
  private val callback: NECallback<List<NERoomChatMessage>>?
) : NECallback2<List<NERoomChatMessage>>() {
  override fun onSuccess(data: List<NERoomChatMessage>?) {
    if (data != null) {
      callback?.onResult(0, "Success", data)
    } else {
      // With no caller callback, both failure paths do nothing.
      if (callback != null) {
        CallbackExt.onResult(callback, -1, "fetchChatroomHistoryMessages but data is empty")
      }
    }
  }

  override fun onError(code: Int, message: String?) {
    if (callback != null) {
      CallbackExt.onResult(callback, code, message)
    }
  }
}
