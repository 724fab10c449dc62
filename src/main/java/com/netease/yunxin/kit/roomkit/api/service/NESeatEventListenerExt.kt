package com.netease.yunxin.kit.roomkit.api.service

/**
 * 麦位事件监听器 Ext
 */
abstract class NESeatEventListenerExt {

    /**
     * 座位请求被自己或他人批准
     * @param seatIndex 座位索引
     * @param user 被批准用户 UUID
     * @param operateBy 批准请求用户 UUID
     * @param isAutoAgree 是否为自动批准
     * @param ext 申请上麦时附带的扩展信息
     */
    open fun onSeatRequestApproved(
        seatIndex: Int, user: String, operateBy: String, isAutoAgree: Boolean, ext: String?
    ) {
    }

    /**
     * 座位请求被取消上麦
     * @param seatIndex 座位索引
     * @param user 取消请求的用户 UUID
     * @param ext 申请上麦时附带的扩展信息
     */
    open fun onSeatRequestCancelled(seatIndex: Int, user: String, ext: String?) {
    }

    /**
     * 座位请求被自己或他人拒绝
     * @param seatIndex 座位索引
     * @param user 被拒绝请求的用户 UUID
     * @param operateBy 拒绝请求的用户 UUID
     * @param ext 申请上麦时附带的扩展信息
     */
    open fun onSeatRequestRejected(
        seatIndex: Int, user: String, operateBy: String, ext: String?
    ) {
    }

    /**
     * 接收到新的座位请求
     * @param seatIndex 座位索引
     * @param user 申请上麦的用户 UUID
     * @param ext 申请上麦时附带的扩展信息
     */
    open fun onSeatRequestSubmitted(seatIndex: Int, user: String, ext: String?) {}
}
