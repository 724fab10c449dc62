package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.api.NERoomCaptionMessage

/** 字幕信息（impl） */
internal data class RoomCaptionMessage(
    override val fromUserUuid: String,
    override val timestamp: Long,
    override val content: String,
    override val isFinal: Boolean
) : NERoomCaptionMessage
