package com.netease.yunxin.kit.roomkit.api.model

/**
 * 摄像头位置
 */
enum class NERoomCameraPositionType
