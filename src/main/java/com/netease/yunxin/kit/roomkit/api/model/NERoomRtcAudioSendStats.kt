package com.netease.yunxin.kit.roomkit.api.model

/**
 * 本地音频发送统计
 *
 * @property audioLayers 各路音频流的统计
 */
data class NERoomRtcAudioSendStats(
    val audioLayers: List<NERoomRtcAudioLayerSendStats>,
)
