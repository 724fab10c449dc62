package com.netease.yunxin.kit.roomkit.api.model

/**
 * 音频帧回调的格式
 *
 * @property channels 声道数
 * @property sampleRate 采样率
 * @property opMode 读写模式
 */
data class NERoomRtcAudioFrameRequestFormat(
    val channels: Int,
    val sampleRate: Int,
    val opMode: Int,
)
