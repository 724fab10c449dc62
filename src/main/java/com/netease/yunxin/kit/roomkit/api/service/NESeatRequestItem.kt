package com.netease.yunxin.kit.roomkit.api.service

/**
 * 上麦请求信息
 */
data class NESeatRequestItem(
    /**
     * 麦位索引
     */
    val index: Int,
    /**
     * 发起上麦请求用户的ID
     */
    val user: String,
    /**
     * 发起上麦请求用户的用户名
     */
    val userName: String?,
    /**
     * 发起上麦请求用户的头像
     */
    val icon: String?,
    /**
     * 麦位附加数据
     */
    val ext: String?
)
