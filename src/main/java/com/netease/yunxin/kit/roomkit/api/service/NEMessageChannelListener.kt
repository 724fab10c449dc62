package com.netease.yunxin.kit.roomkit.api.service

import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum

/** 消息频道监听器 */
interface NEMessageChannelListener {

  /**
   * 收到自定义消息
   *
   * 收到别人发的自定义消息时被触发。
   *
   * @param message 自定义消息信息
   */
  fun onCustomMessageReceived(message: NERoomCustomMessage)

  /**
   * 点对点消息删除
   *
   * 当用户删除消息后，该回调被触发。
   *
   * @param message 被删除的消息
   */
  fun onSessionMessageDeleted(message: NERoomSessionMessage)

  /**
   * 收到点对点消息
   *
   * @param message 点对点消息
   */
  fun onSessionMessageReceived(message: NERoomSessionMessage)

  /**
   * 点对点消息，最近联系人
   *
   * 当收到最新消息时被触发。
   *
   * @param messages 最近的联系人列表
   */
  fun onSessionMessageRecentChanged(messages: List<NERoomRecentSession>)

  /**
   * 删除对应聊天对象的消息
   *
   * 调用者删除指定聊天对象的消息后，本地触发该回调。
   *
   * @param sessionId 会话ID
   * @param sessionType 会话类型
   */
  fun onSessionMessageAllDeleted(sessionId: String, sessionType: NERoomSessionTypeEnum)
}
