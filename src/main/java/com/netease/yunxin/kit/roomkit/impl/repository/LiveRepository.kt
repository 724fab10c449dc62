package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.live.RoomLiveInfo
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.HeaderMap
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * A room's live stream. The room service keeps it in the room property "live" and tells the
 * members of every change.
 */
internal interface LiveRepository : RetrofitRepository<LiveRepository.RetrofitLiveService> {

    override fun getServiceType(): Class<RetrofitLiveService> = RetrofitLiveService::class.java

    /**
     * 开始直播
     * @param roomUuid 房间UUID
     * @param request 直播参数
     * @return 直播信息
     */
    suspend fun startLive(roomUuid: String, request: LiveRequest): NEResult<RoomLiveInfo>

    /**
     * 更新直播
     * @param roomUuid 房间UUID
     * @param request 直播参数
     * @return 直播信息
     */
    suspend fun updateLive(roomUuid: String, request: LiveRequest): NEResult<RoomLiveInfo>

    /**
     * 结束直播
     * @param roomUuid 房间UUID
     */
    suspend fun stopLive(roomUuid: String): NEResult<Unit>

    interface RetrofitLiveService {

        @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/live")
        suspend fun startLive(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomUuid: String,
            @Body request: LiveRequest
        ): NEResult<RoomLiveInfo>

        @PATCH("scene/apps/{appKey}/v1/rooms/{roomUuid}/live")
        suspend fun updateLive(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomUuid: String,
            @Body request: LiveRequest
        ): NEResult<RoomLiveInfo>

        @DELETE("scene/apps/{appKey}/v1/rooms/{roomUuid}/live")
        suspend fun stopLive(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomUuid: String
        ): NEResult<Unit>
    }
}
