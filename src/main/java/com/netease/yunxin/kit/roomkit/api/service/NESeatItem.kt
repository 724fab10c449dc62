package com.netease.yunxin.kit.roomkit.api.service

/**
 * 麦位信息
 */
data class NESeatItem(
    /**
     * 麦位索引
     */
    val index: Int,
    /**
     * 麦位状态
     */
    val status: Int,
    /**
     * 用户ID，可以为nil
     */
    val user: String?,
    /**
     * 用户名字
     */
    val userName: String?,
    /**
     * 用户头像
     */
    val icon: String?,
    /**
     * 上麦类型
     */
    val onSeatType: Int,
    /**
     * 最后更新时间
     */
    val updated: Long,
    /**
     * 麦位附加数据
     */
    val ext: String?
)
