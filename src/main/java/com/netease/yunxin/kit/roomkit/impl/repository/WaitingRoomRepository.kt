/*
 * Declares the suspend calls for waiting-room control: turning it on or off, placing, admitting,
 * renaming and expelling members, and reading state and lists. Every call returns an NEResult,
 * with Unit where only success or failure is reported.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.WaitingRoomManager

internal interface WaitingRoomRepository : RetrofitRepository<RetrofitWaitingRoomService> {
    /**
     * A default body, so each implementation inherits the service class that RetrofitRepository
     * asks for without overriding it.
     */
    override fun getServiceType() = RetrofitWaitingRoomService::class.java

    /**
     * 开启等候室
     * @param roomUuid 房间id
     */
    suspend fun enableWaitingRoomOnEntry(roomUuid: String): NEResult<Unit>

    /**
     * 关闭等候室
     * @param roomUuid 房间id
     */
    suspend fun disableWaitingRoomOnEntry(roomUuid: String, admitAll: Boolean): NEResult<Unit>

    /**
     * 进入等候室
     * @param roomUuid 房间id
     * @param userUuid 用户id
     */
    suspend fun putInWaitingRoom(roomUuid: String, userUuid: String): NEResult<Unit>

    /**
     * 获取等候室中自己的状态
     * @param roomUuid 房间id
     */
    suspend fun getMyState(roomUuid: String): NEResult<ApiMyWaitingRoomState>

    /**
     * 获取等候室管理员列表
     * @param roomUuid 房间id
     */
    suspend fun getWaitingRoomManagerList(roomUuid: String): NEResult<List<WaitingRoomManager>>

    /**
     * Takes a timestamp, a batch size and an ascending flag, and returns the member batch wrapped
     * as GetMemberListResponse.
     */
    suspend fun getMemberList(
        roomUuid: String,
        timestamp: Long,
        size: Int,
        asc: Boolean,
    ): NEResult<GetMemberListResponse>

    suspend fun admitAllMembers(roomUuid: String): NEResult<Unit>

    suspend fun admitMember(roomUuid: String, userUuid: String, autoAdmit: Boolean): NEResult<Unit>

    suspend fun changeMemberName(roomUuid: String, userUuid: String, name: String): NEResult<Unit>

    /**
     * The disallowRejoin flag is passed on every expel call, for all members here and for one
     * member below.
     */
    suspend fun expelAllMembers(roomUuid: String, disallowRejoin: Boolean): NEResult<Unit>

    suspend fun expelMember(roomUuid: String, userUuid: String, disallowRejoin: Boolean): NEResult<Unit>
}
