package com.netease.yunxin.kit.roomkit.api.waitingroom

/**
 * 等候室管理者
 */
interface NEWaitingRoomManager {
    /** 管理者 UUID */
    val uuid: String

    /** 管理者名字 */
    val name: String

    /** 管理者头像 */
    val avatar: String?

    /** 管理者的角色名 */
    val role: String
}
