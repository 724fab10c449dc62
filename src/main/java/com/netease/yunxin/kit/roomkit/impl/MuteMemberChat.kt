/*
 * Mutes a member's chat in the current room through the room service, passing muteTime and
 * notifyExt through unchanged.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.impl.model.NEResult

internal suspend fun NERoomChatControllerImpl.muteMemberChat(
  userUuid: String,
  muteTime: Long,
  notifyExt: String?,
): NEResult<Unit> =
  retrofitRoomService.muteMember(
    roomData.roomUuid,
    userUuid,
    true,
    null,
    null,
    muteTime,
    notifyExt,
  )
