package com.netease.yunxin.kit.roomkit.api.model

/**
 * 音频流类型
 */
enum class NERoomRtcAudioStreamType {
    /** 音频主流 */
    NERtcAudioStreamTypeMain,

    /** 音频辅流 */
    NERtcAudioStreamTypeSub,
}
