package com.netease.yunxin.kit.roomkit.api.service

/**
 * 麦位邀请信息
 */
data class NESeatInvitationItem(
    /**
     * 麦位索引
     */
    val index: Int,
    /**
     * 被邀请用户的ID
     */
    val user: String,
    /**
     * 被邀请用户的用户名
     */
    val userName: String?,
    /**
     * 被邀请用户的头像
     */
    val icon: String?
)
