package com.netease.yunxin.kit.roomkit.api.model

/**
 * 一路本地音频流的发送统计
 *
 * @property streamType 音频流类型
 * @property kbps 发送码率，单位 kbps
 * @property lossRate 丢包率
 * @property rtt 往返时延，单位毫秒
 * @property volume 音量
 * @property numChannels 声道数
 * @property sentSampleRate 发送采样率
 * @property capVolume 采集音量
 */
data class NERoomRtcAudioLayerSendStats(
    val streamType: NERoomRtcAudioStreamType,
    val kbps: Int,
    val lossRate: Int,
    val rtt: Long,
    val volume: Int,
    val numChannels: Long,
    val sentSampleRate: Long,
    val capVolume: Int,
)
