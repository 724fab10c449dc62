package com.netease.yunxin.kit.roomkit.api.service

/**
 * 麦位事件监听器
 */
abstract class NESeatEventListener : NESeatEventListenerExt() {

    /**
     * 座位邀请被自己或他人接受
     * @param seatIndex 座位索引
     * @param user 接收邀请的用户 UUID
     * @param isAutoAgree 是否为自动同意
     */
    open fun onSeatInvitationAccepted(seatIndex: Int, user: String, isAutoAgree: Boolean) {}

    /**
     * 邀请被自己或他人取消
     * @param seatIndex 座位索引
     * @param user 被取消邀请的用户 UUID
     * @param operateBy 取消邀请的用户 UUID
     */
    open fun onSeatInvitationCancelled(seatIndex: Int, user: String, operateBy: String) {}

    /**
     * 接收到新的座位邀请
     * @param seatIndex 座位索引
     * @param user 接收邀请的用户 UUID
     * @param operateBy 邀请发送者的用户 UUID
     */
    open fun onSeatInvitationReceived(seatIndex: Int, user: String, operateBy: String) {}

    /**
     * 座位邀请被自己或他人拒绝
     * @param seatIndex 座位索引
     * @param user 拒绝邀请的用户 UUID
     */
    open fun onSeatInvitationRejected(seatIndex: Int, user: String) {}

    /**
     * 座位请求被自己或他人批准
     * @param seatIndex 座位索引
     * @param user 被批准的用户 UUID
     * @param operateBy 批准请求的用户 UUID
     * @param isAutoAgree 是否为自动批准
     */
    open fun onSeatRequestApproved(seatIndex: Int, user: String, operateBy: String, isAutoAgree: Boolean) {}

    /**
     * 取消座位请求
     * @param seatIndex 座位索引
     * @param user 取消请求的用户 UUID
     */
    open fun onSeatRequestCancelled(seatIndex: Int, user: String) {}

    /**
     * 座位请求被自己或他人拒绝
     * @param seatIndex 座位索引
     * @param user 被拒绝请求的用户 UUID
     * @param operateBy 拒绝请求的用户 UUID
     */
    open fun onSeatRequestRejected(seatIndex: Int, user: String, operateBy: String) {}

    /**
     * 接收到新的座位请求
     * @param seatIndex 座位索引
     * @param user 发送请求的用户 UUID
     */
    open fun onSeatRequestSubmitted(seatIndex: Int, user: String) {}

    /**
     * 用户离开麦位
     * @param seatIndex 麦位索引
     * @param user 用户 UUID
     */
    open fun onSeatLeave(seatIndex: Int, user: String) {}

    /**
     * 用户被踢出麦位
     * @param seatIndex 麦位索引
     * @param user 用户 UUID
     * @param operateBy 操作者用户 UUID
     */
    open fun onSeatKicked(seatIndex: Int, user: String, operateBy: String) {}

    /**
     * 服务器返回的麦位更新信息
     * @param seatItems 座位更改列表
     */
    open fun onSeatListChanged(seatItems: List<NESeatItem>) {}

    /**
     * 麦位管理员增加
     * @param managers 新管理员 UUID 列表
     */
    open fun onSeatManagerAdded(managers: List<String>) {}

    /**
     * 麦位管理员移除
     * @param managers 被移除管理员 UUID 列表
     */
    open fun onSeatManagerRemoved(managers: List<String>) {}
}
