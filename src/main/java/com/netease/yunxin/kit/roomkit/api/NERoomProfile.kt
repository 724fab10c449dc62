package com.netease.yunxin.kit.roomkit.api

/**
 * 房间规格
 */
enum class NERoomProfile {
    /** 通信场景 */
    COMMUNICATION,
}
