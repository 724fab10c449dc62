package com.netease.yunxin.kit.roomkit.api.model

/**
 * 历史消息查询方向
 */
enum class NEMessageSearchOrder {
    /** 从新到旧查询 */
    FORWARD,

    /** 从旧到新查询 */
    BACKWARD,
}
