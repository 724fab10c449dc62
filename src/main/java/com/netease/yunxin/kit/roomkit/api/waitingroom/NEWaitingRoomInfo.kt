package com.netease.yunxin.kit.roomkit.api.waitingroom

/**
 * 等候室信息
 */
interface NEWaitingRoomInfo {
    /** 等候室内的成员数 */
    val memberCount: Int

    /** 入会时是否进入等候室 */
    val isEnabledOnEntry: Boolean

    /** 等候室背景图地址 */
    val backgroundImageUrl: String?
}
