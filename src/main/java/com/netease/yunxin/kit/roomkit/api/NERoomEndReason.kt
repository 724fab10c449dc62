package com.netease.yunxin.kit.roomkit.api

/**
 * 房间结束原因，随 [NERoomListener.onRoomEnded] 回调
 */
enum class NERoomEndReason {
    /** 自己离开房间 */
    LEAVE_BY_SELF,

    /** 数据同步失败 */
    SYNC_DATA_ERROR,

    /** 被自己的其他端踢出 */
    KICK_BY_SELF,

    /** 被踢出房间 */
    KICK_OUT,

    /** 被成员关闭房间 */
    CLOSE_BY_MEMBER,

    /** 房间到期 */
    END_OF_LIFE,

    /** RTC 频道结束 */
    END_OF_RTC,

    /** 所有成员已离开 */
    ALL_MEMBERS_OUT,

    /** 被服务端关闭 */
    CLOSE_BY_BACKEND,

    /** 登录状态异常 */
    LOGIN_STATE_ERROR,

    /** 未知原因 */
    UNKNOWN,
}
