/*
 * Declares the RTC calls: fetching tokens for a list of channels, and joining or leaving a room's
 * RTC channel. The nested RetrofitRtcService holds the HTTP declarations, and getServiceType binds
 * the repository to it. RtcRepositoryImpl maps each repository call onto one service call and adds
 * the app key and authorization headers.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal interface RtcRepository : RetrofitRepository<RtcRepository.RetrofitRtcService> {

    override fun getServiceType(): Class<RetrofitRtcService> = RetrofitRtcService::class.java

    /**
     * 获取房间 RTC Token
     * @param roomArchiveId 房间归档ID
     * @param channelNames 频道名列表
     */
    suspend fun getRtcToken(roomArchiveId: String, channelNames: List<String>): NEResult<List<String>>

    /**
     * 加入房间 RTC 频道
     * @param roomUuid 房间UUID
     */
    suspend fun joinRtcChannel(roomUuid: String): NEResult<String>

    /**
     * 离开房间 RTC 频道
     * @param roomUuid 房间UUID
     */
    suspend fun leaveRtcChannel(roomUuid: String): NEResult<Unit>

    /**
     * API实例
     */
    interface RetrofitRtcService {

        // appKey fills the path segment, and the header map is sent as request headers.
        // channelNames travels as a single query string, so the list must be joined before this
        // call.
        @GET("scene/apps/{appKey}/v2/rtc-tokens")
        suspend fun getRtcToken(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Query("roomArchiveId") roomArchiveId: String,
            @Query("channelNames") channelNames: String
        ): NEResult<GetRtcTokenResponse>

        // The Kotlin parameter is named roomId, but it binds to the {roomUuid} path segment.
        // leaveRtcChannel follows the same pattern.
        @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/joinRtc")
        suspend fun joinRtcChannel(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String
        ): NEResult<String>

        @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/leaveRtc")
        suspend fun leaveRtcChannel(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String
        ): NEResult<Unit>
    }
}
