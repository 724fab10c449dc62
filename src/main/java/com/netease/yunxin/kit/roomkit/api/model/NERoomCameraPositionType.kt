package com.netease.yunxin.kit.roomkit.api.model

/**
 * 摄像头位置
 */
enum class NERoomCameraPositionType {
    /** 前置摄像头 */
    FRONT,

    /** 后置摄像头 */
    BACK,
}
