package com.netease.yunxin.kit.roomkit.api

/**
 * 房间直播状态
 *
 * @property value 状态值
 */
enum class NERoomLiveState(val value: Int) {
    /** 未开始直播 */
    IDLE(0),

    /** 直播中 */
    STARTED(1),

    /** 直播已结束 */
    ENDED(2),
}
