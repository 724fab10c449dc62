/*
 * Member property change event for a video ban, with nullable old and new states, optional
 * duration, notify ext and operator.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class VideoBanStateChange(
        override val source: RoomMemberImpl,
        override val oldValue: Boolean?,
        override val newValue: Boolean?,
        val duration: Long?,
        val notifyExt: String?,
        val operator: String?
) : MemberPropertyChangeEvent()
