package com.netease.yunxin.kit.roomkit.api

/**
 * 成员的设备类型
 */
enum class NEClientType {
    /** 未知 */
    UNKNOWN,
}
