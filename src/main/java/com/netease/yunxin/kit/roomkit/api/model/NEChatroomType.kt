package com.netease.yunxin.kit.roomkit.api.model

/**
 * 聊天室类型
 */
enum class NEChatroomType {
    /** 房间的普通聊天室 */
    COMMON,

    /** 等候室的聊天室 */
    WAITING_ROOM,
}
