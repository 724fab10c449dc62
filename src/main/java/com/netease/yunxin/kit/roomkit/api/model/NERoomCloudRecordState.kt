package com.netease.yunxin.kit.roomkit.api.model

/**
 * 云端录制状态
 */
enum class NERoomCloudRecordState {
    /** 录制已开始 */
    RECORDING_START,

    /** 录制已停止 */
    RECORDING_STOP,
}
