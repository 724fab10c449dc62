package com.netease.yunxin.kit.roomkit.api.service

/**
 * 创建房间时的麦位初始化参数
 *
 * @property seatCount 麦位数量
 */
data class NESeatInitParams(
    val seatCount: Int,
)
