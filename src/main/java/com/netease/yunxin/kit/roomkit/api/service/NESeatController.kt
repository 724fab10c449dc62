package com.netease.yunxin.kit.roomkit.api.service

import com.netease.yunxin.kit.roomkit.api.NEBaseController
import com.netease.yunxin.kit.roomkit.api.NECallback

/**
 * Seat operations for one room. Every call returns nothing and reports its result only through its
 * callback, which may be null when the caller does not need the result. Two flows share the seats:
 * an invitation goes from sendSeatInvitation to accept, reject or cancel, and a request goes from
 * submitSeatRequest to approve, reject or cancel. acceptSeatInvitation, rejectSeatInvitation,
 * cancelSeatRequest and leaveSeat take no user or seat index, so the caller cannot pick which
 * pending item or seat they act on. With exclusive set, other users cannot join the same seat. The
 * ext string given to submitSeatRequest comes back as the ext argument of the request callbacks in
 * NESeatEventListenerExt. NESeatEventListener inherits those next to same-named overloads without
 * ext, so a listener must override the ext variant to read that data. closeSeats and openSeats are
 * documented as manager-only, and managers are added and removed by user UUID. addSeatListener and
 * removeSeatListener accept null.
 */
interface NESeatController : NEBaseController {

    /**
     * 获取麦位信息
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun getSeatInfo(callback: NECallback<NESeatInfo>?)

    /**
     * 向用户发送麦位邀请
     * @param user 用户 UUID
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun sendSeatInvitation(user: String, callback: NECallback<Unit>?)

    /**
     * 向用户发送麦位邀请
     * @param seatIndex 麦位索引
     * @param user 用户 UUID
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun sendSeatInvitation(seatIndex: Int, user: String, callback: NECallback<Unit>?)

    /**
     * 向用户发送麦位邀请
     * @param seatIndex 麦位索引
     * @param exclusive 是否为独占模式
     * @param user 用户 UUID
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun sendSeatInvitation(
        seatIndex: Int,
        exclusive: Boolean,
        user: String,
        callback: NECallback<Unit>?
    )

    /**
     * 获取麦位上待处理的邀请列表
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun getSeatInvitationList(callback: NECallback<List<NESeatInvitationItem>>?)

    /**
     * 取消麦位邀请
     * @param user 用户 UUID
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun cancelSeatInvitation(user: String, callback: NECallback<Unit>?)

    /**
     * 接受麦位邀请
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun acceptSeatInvitation(callback: NECallback<Unit>?)

    /**
     * 拒绝麦位邀请
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun rejectSeatInvitation(callback: NECallback<Unit>?)

    /**
     * 申请上麦
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun submitSeatRequest(callback: NECallback<Unit>?)

    /**
     * 申请上麦
     * @param ext 申请扩展信息
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun submitSeatRequest(ext: String, callback: NECallback<Unit>?)

    /**
     * 申请上麦
     * @param seatIndex 麦位索引
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun submitSeatRequest(seatIndex: Int, callback: NECallback<Unit>?)

    /**
     * 申请上麦
     * @param seatIndex 麦位索引
     * @param ext 申请扩展信息
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun submitSeatRequest(seatIndex: Int, ext: String, callback: NECallback<Unit>?)

    /**
     * 申请上麦
     * @param seatIndex 麦位索引
     * @param exclusive 是否为独占模式，独占模式下，其他用户不能加入同位置
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun submitSeatRequest(seatIndex: Int, exclusive: Boolean, callback: NECallback<Unit>?)

    /**
     * 申请上麦
     * @param seatIndex 麦位索引
     * @param exclusive 是否为独占模式，独占模式下，其他用户不能加入同位置
     * @param ext 申请扩展信息
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun submitSeatRequest(
        seatIndex: Int,
        exclusive: Boolean,
        ext: String,
        callback: NECallback<Unit>?
    )

    /**
     * 获取麦位上待处理的申请列表
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun getSeatRequestList(callback: NECallback<List<NESeatRequestItem>>?)

    /**
     * 取消麦位申请
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun cancelSeatRequest(callback: NECallback<Unit>?)

    /**
     * 通过麦位申请
     * @param user 用户 UUID
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun approveSeatRequest(user: String, callback: NECallback<Unit>?)

    /**
     * 拒接麦位申请
     * @param user 用户 UUID
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun rejectSeatRequest(user: String, callback: NECallback<Unit>?)

    /**
     * 离开麦位
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun leaveSeat(callback: NECallback<Unit>?)

    /**
     * 踢出用户
     * @param user 用户 UUID
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun kickSeat(user: String, callback: NECallback<Unit>?)

    /**
     * 修改麦位
     * @param seatIndex 麦位索引
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun changeSeatIndex(seatIndex: Int, callback: NECallback<Unit>?)

    /**
     * 关麦，仅适用于管理员
     * @param seatIndices 麦位索引
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun closeSeats(seatIndices: List<Int>, callback: NECallback<Unit>?)

    /**
     * 开麦，仅适用于管理员
     * @param seatIndices 麦位索引
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun openSeats(seatIndices: List<Int>, callback: NECallback<Unit>?)

    /**
     * 添加麦位管理员
     * @param user 用户 UUID
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun addManager(user: String, callback: NECallback<Unit>?)

    /**
     * 移除麦位管理员
     * @param user 用户 UUID
     * @param callback 结果通过 [NECallback.onSuccess] 中返回。 失败原因通过 [NECallback.onFailure] 中返回。
     */
    fun removeManager(user: String, callback: NECallback<Unit>?)

    /**
     * 添加麦位监听器
     * @param listener 麦位业务事件回调，请参见[NESeatEventListener]
     */
    fun addSeatListener(listener: NESeatEventListener?)

    /**
     * 移除麦位业务的监听器
     * @param listener 麦位业务事件回调，请参见[NESeatEventListener]
     */
    fun removeSeatListener(listener: NESeatEventListener?)
}
