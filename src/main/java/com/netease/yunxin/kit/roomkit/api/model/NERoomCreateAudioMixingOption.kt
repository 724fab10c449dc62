package com.netease.yunxin.kit.roomkit.api.model

/**
 * 伴音播放选项
 *
 * @property path 伴音文件路径或地址
 * @property loopCount 循环次数
 * @property sendEnabled 是否发送给远端
 * @property sendVolume 发送音量
 * @property playbackEnabled 是否本地播放
 * @property playbackVolume 播放音量
 * @property startTimeStamp 开始播放的时间戳，单位毫秒
 * @property sendWithAudioType 发送所用的音频流
 */
data class NERoomCreateAudioMixingOption(
    val path: String,
    val loopCount: Int,
    val sendEnabled: Boolean,
    val sendVolume: Int,
    val playbackEnabled: Boolean,
    val playbackVolume: Int,
    val startTimeStamp: Long,
    val sendWithAudioType: NERoomRtcAudioStreamType,
)
