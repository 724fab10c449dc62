/*
 * Mutable search settings for room history messages: start time, result limit, sort order and
 * chatroom type.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType
import com.netease.yunxin.kit.roomkit.api.model.NEMessageSearchOrder

data class NERoomHistoryMessageSearchOption(
  var startTime: Long,
  var limit: Int,
  var order: NEMessageSearchOrder,
  var chatroomType: NEChatroomType = NEChatroomType.COMMON
)
