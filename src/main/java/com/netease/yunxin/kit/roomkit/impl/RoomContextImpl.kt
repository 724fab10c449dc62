package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.api.NEBaseController
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.impl.model.JoinRoomResult
import com.netease.yunxin.kit.roomkit.impl.model.NEResultException

/**
 * Returns true only when supported; otherwise throws with code -1 and never returns false.
 */
internal fun NEBaseController.ensureSupportedOrThrow(): Boolean {
  if (!isSupported) {
    throw NEResultException(-1, "Feature Unsupported")
  }
  return true
}

/**
 * When unsupported and the callback is null, nothing happens: action is skipped without any
 * result.
 */
internal fun <T> NEBaseController.ensureSupportedThenRun(
    callback: NECallback<T>?,
    action: () -> Unit
) {
  if (isSupported) {
    action()
  } else if (callback != null) {
    with(CallbackExt) { callback.onResult(-1, "Feature unsupported") }
  }
}

internal fun IntervalEvent.addCommonParams(joinInfo: JoinRoomResult) {
  this.addParam("roomUuid", joinInfo.room.roomUuid)
  this.addParam("roomArchiveId", joinInfo.room.roomArchiveId)
  this.addParam("channelId", joinInfo.room.rtcCid)
  this.addParam("rtcUid", joinInfo.member.rtcUid)
}
