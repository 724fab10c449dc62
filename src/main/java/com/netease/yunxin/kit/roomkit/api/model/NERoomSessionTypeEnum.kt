package com.netease.yunxin.kit.roomkit.api.model

/**
 * 会话类型
 */
enum class NERoomSessionTypeEnum {
    /** 无 */
    None,

    /** 点对点会话 */
    P2P,
}
