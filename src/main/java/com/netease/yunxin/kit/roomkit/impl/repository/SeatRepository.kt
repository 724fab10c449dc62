package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.SeatInfo
import com.netease.yunxin.kit.roomkit.impl.model.SeatInvitationItem
import com.netease.yunxin.kit.roomkit.impl.model.SeatRequestItem

/**
 * Seat operations for one room, served through RetrofitSeatService. Every call suspends and
 * returns its outcome wrapped in NEResult. Where a seatIndex parameter is nullable (kick, request,
 * invitation), a null means no seat is named. submitSeatRequest's ext defaults to null.
 * getSeatInfo and the request/invitation list calls are the only ones that return data; the rest
 * return Unit.
 */
internal interface SeatRepository :RetrofitRepository<RetrofitSeatService>{
    /**
     * Must stay the class of the same type argument RetrofitSeatService that this interface is
     * declared with.
     */
    override fun getServiceType() = RetrofitSeatService::class.java

    /**
     * Reads the seat state of the room identified by roomUuid. Unlike the calls below, it carries
     * no KDoc, and its SeatInfo is the only non-list payload here.
     */
    suspend fun getSeatInfo(roomUuid: String?): NEResult<SeatInfo>

    /**
     * 创建麦位数量
     *
     * @param roomUuid
     * @param seatCount
     * @return
     */
    suspend fun createSeats(roomUuid: String?, seatCount: Int): NEResult<Unit>

    /**
     * 销毁麦位数量
     *
     * @param roomUuid
     * @return
     */
    suspend fun destroySeats(roomUuid: String?): NEResult<Unit>

    /**
     * 开麦
     * @param roomUuid
     * @param seatIndices
     */
    suspend fun openSeat(roomUuid: String?, seatIndices: List<Int>?): NEResult<Unit>

    /**
     * 关麦
     * @param roomUuid
     * @param seatIndices
     */
    suspend fun closeSeat(roomUuid: String?, seatIndices: List<Int>?): NEResult<Unit>

    /**
     * 主持人将用户踢下麦
     *
     * @param roomUuid
     * @param seatIndex
     * @param user
     */
    suspend fun kickSeat(roomUuid: String?, seatIndex: Int?, user: String?): NEResult<Unit>

    /**
     * 用户自己下麦
     *
     * @param roomUuid
     */
    suspend fun leaveSeat(roomUuid: String?): NEResult<Unit>

    /**
     * 提交上麦申请
     *
     * @param roomUuid 房间ID
     */
    suspend fun submitSeatRequest(roomUuid: String?, seatIndex: Int?, exclusive:Boolean, ext:String?=null): NEResult<Unit>

    /**
     * 取消上麦申请
     *
     * @param roomUuid 房间ID
     */
    suspend fun cancelSeatRequest(roomUuid: String?): NEResult<Unit>

    /**
     * 获取上麦申请列表
     *
     * @param roomUuid 房间ID
     */
    suspend fun getSeatRequestList(roomUuid: String?): NEResult<List<SeatRequestItem>>

    /**
     * 批准上麦申请
     *
     * @param roomUuid 房间ID
     */
    suspend fun approveSeatRequest(roomUuid: String, user: String): NEResult<Unit>

    /**
     * 拒绝上麦申请
     *
     * @param roomUuid 房间ID
     */
    suspend fun rejectSeatRequest(roomUuid: String, user: String): NEResult<Unit>

    /**
     * 发送上麦邀请
     *
     * @param roomUuid 房间ID
     */
    suspend fun sendSeatInvitation(roomUuid: String, seatIndex: Int?, user: String, lockIndex:Boolean?): NEResult<Unit>

    /**
     * 取消上麦邀请
     *
     * @param roomUuid 房间ID
     */
    suspend fun cancelSeatInvitation(roomUuid: String, user: String): NEResult<Unit>

    /**
     * 获取上麦邀请列表
     *
     * @param roomUuid 房间ID
     */
    suspend fun getSeatInvitationList(roomUuid: String): NEResult<List<SeatInvitationItem>>

    /**
     * 接受上麦邀请
     *
     * @param roomUuid 房间ID
     */
    suspend fun acceptSeatInvitation(roomUuid: String): NEResult<Unit>

    /**
     * 拒绝上麦邀请
     *
     * @param roomUuid 房间ID
     */
    suspend fun rejectSeatInvitation(roomUuid: String): NEResult<Unit>


    /**
     * 添加麦位管理员
     *
     * @param roomUuid 房间ID
     */
    suspend fun addManager(roomUuid: String,user:String): NEResult<Unit>

    /**
     * 移除麦位管理员
     *
     * @param roomUuid 房间ID
     */
    suspend fun removeManager(roomUuid: String,user:String): NEResult<Unit>

    /**
     * 变更席位顺序
     *
     * @param roomUuid 房间ID
     */
    suspend fun changeSeatIndex(roomUuid: String,seatIndex:Int): NEResult<Unit>

}
