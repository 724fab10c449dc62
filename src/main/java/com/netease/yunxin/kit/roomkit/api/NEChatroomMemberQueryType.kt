package com.netease.yunxin.kit.roomkit.api

/**
 * 聊天室成员查询类型
 */
enum class NEChatroomMemberQueryType {
    /** 固定成员 */
    NORMAL,

    /** 在线的固定成员 */
    ONLINE_NORMAL,

    /** 游客，按进入时间倒序 */
    GUEST_DESC,

    /** 游客，按进入时间正序 */
    GUEST_ASC,
}
