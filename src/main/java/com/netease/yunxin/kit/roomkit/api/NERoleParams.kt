package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.api.model.NERoomVideoConfig

/**
 * 角色的音视频参数，来自房间模板。未配置的项为 null，此时使用默认值。
 *
 * @property audio 音频参数
 * @property video 视频参数
 * @property screen 屏幕共享参数
 * @property channelProfile 频道场景
 */
data class NERoleParams(
    val audio: NERoleAudioParams? = null,
    val video: NERoomVideoConfig? = null,
    val screen: NERoleScreenParams? = null,
    val channelProfile: String? = null,
)

/**
 * 角色的音频参数
 *
 * @property profile 音频属性
 * @property scenario 音频场景
 */
data class NERoleAudioParams(
    val profile: String? = null,
    val scenario: String? = null,
)

/**
 * 角色的屏幕共享参数
 *
 * @property videoProfile 视频档位
 * @property fps 帧率
 */
data class NERoleScreenParams(
    val videoProfile: String? = null,
    val fps: Int = 0,
)
