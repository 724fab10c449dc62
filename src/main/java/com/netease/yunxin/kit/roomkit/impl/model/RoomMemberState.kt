/*
 * Lists the in-meeting member states together with the integer codes used in member data.
 */
package com.netease.yunxin.kit.roomkit.impl.model

/**
 * 会中成员状态
 */
enum class RoomMemberState(val rawValue: Int) {
    /**
     * 未知
     */
    UNKNOWN(0),

    /**
     * 在房间中
     */
    IN_ROOM(1),

    /**
     * 在音视频通话中
     */
    IN_RTC(2),

    /**
     * 已离开房间
     */
    LEFT(3),

    /**
     * 被邀请中
     */
    INVITING(4);

    companion object {
        /**
         * Checks each state's code in turn; a null code or an unmatched one, such as 7, returns
         * UNKNOWN.
         */
        fun fromRawValue(rawValue: Int?): RoomMemberState {
            for (state in values()) {
                if (rawValue?.let { it == state.rawValue } == true) {
                    return state
                }
            }
            return UNKNOWN
        }
    }
}
