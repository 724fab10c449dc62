package com.netease.yunxin.kit.roomkit.api.model

/**
 * 聊天室成员
 *
 * @property userUuid 成员账号
 * @property userName 成员昵称
 * @property avatar 成员头像
 */
data class NEChatroomMember(
    val userUuid: String,
    val userName: String?,
    val avatar: String?,
)
