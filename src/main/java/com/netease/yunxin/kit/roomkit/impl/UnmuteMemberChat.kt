/*
 * Lifts a member's chat mute in the current room through the room service, passing notifyExt
 * through unchanged.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.impl.model.NEResult

internal suspend fun NERoomChatControllerImpl.unmuteMemberChat(
  userUuid: String,
  notifyExt: String?,
): NEResult<Unit> =
  retrofitRoomService.cancelMuteMember(
    roomData.roomUuid,
    userUuid,
    true,
    null,
    null,
    null,
    notifyExt,
  )
