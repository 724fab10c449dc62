/*
 * Public waiting room member model, where uuid is fixed while name, avatar, join time and status
 * can change in place.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomMember

data class WaitingRoomMemberImpl(
    override val uuid: String,
    override var name: String,
    override var avatar: String?,
    override var joinTime: Long,
    override var status: Int,
) : NEWaitingRoomMember
