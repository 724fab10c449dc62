package com.netease.yunxin.kit.roomkit.api.model

/**
 * 远端视频流类型
 */
enum class NEVideoStreamType {
    /** 大流 */
    HIGH,
}
