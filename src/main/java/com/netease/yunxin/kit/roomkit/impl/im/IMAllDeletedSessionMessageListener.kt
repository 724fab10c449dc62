/*
 * Callback contract for learning that all messages of one session were deleted.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum

interface IMAllDeletedSessionMessageListener {
  fun onAllDeleteSessionMessage(sessionId: String, sessionType: NERoomSessionTypeEnum)
}
