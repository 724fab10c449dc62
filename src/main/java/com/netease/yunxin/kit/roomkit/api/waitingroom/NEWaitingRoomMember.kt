package com.netease.yunxin.kit.roomkit.api.waitingroom

/**
 * 等候室成员
 */
interface NEWaitingRoomMember {
    /** 成员 UUID */
    val uuid: String

    /** 成员名 */
    val name: String

    /** 成员头像 */
    val avatar: String?

    /** 进入等候室的时间 */
    val joinTime: Long

    /** 成员在等候室中的状态 */
    val status: Int
}
