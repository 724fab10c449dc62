package com.netease.yunxin.kit.roomkit.api.model

/**
 * 成员音量信息
 *
 * @property userUuid 成员 UUID
 * @property volume 音量
 */
data class NEMemberVolumeInfo(
    val userUuid: String,
    val volume: Int,
)
