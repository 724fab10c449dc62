/*
 * Value holder for waiting room info, where the background image URL is optional and defaults to
 * null.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomInfo

data class WaitingRoomInfoImpl(
    override val memberCount: Int,
    override val isEnabledOnEntry: Boolean,
    override val backgroundImageUrl: String? = null,
) : NEWaitingRoomInfo
