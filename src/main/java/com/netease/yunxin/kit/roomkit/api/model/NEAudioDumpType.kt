package com.netease.yunxin.kit.roomkit.api.model

/**
 * 音频 dump 文件类型
 */
enum class NEAudioDumpType {
    /** PCM 文件 */
    PCM,

    /** 全部类型 */
    ALL,

    /** WAV 文件 */
    WAV,
}
