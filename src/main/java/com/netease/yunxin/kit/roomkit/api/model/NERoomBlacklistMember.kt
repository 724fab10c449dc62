package com.netease.yunxin.kit.roomkit.api.model

/**
 * chatroom blacklist member
 * @param userUuid Account ID
 * @param userName Account nick name
 */
data class NERoomBlacklistMember(val userUuid: String?, val userName: String?)
