package com.netease.yunxin.kit.roomkit.api.model

/**
 * 音频输出设备
 */
enum class NEAudioOutputDevice {
    /** 扬声器 */
    SPEAKER_PHONE,

    /** 有线耳机 */
    WIRED_HEADSET,

    /** 听筒 */
    EARPIECE,

    /** 蓝牙耳机 */
    BLUETOOTH_HEADSET,
}
