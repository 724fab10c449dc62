package com.netease.yunxin.kit.roomkit.api.model

/**
 * 房间网络连接状态
 */
enum class NERoomConnectType
