/*
 * Declares Retrofit suspend endpoints that POST a P2PMessageRequest and return NEResult<Unit>.
 * Each call puts the appKey into the path and sends the caller's authorization map as headers.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path

interface RetrofitMessageService {

    /**
     * Sends to a member inside a room, so the path has both the room and the member.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/{userUuid}/send")
    suspend fun sendMessageInRoom(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomId: String,
        @Path("userUuid") userUuid: String,
        @Body request: P2PMessageRequest
    ): NEResult<Unit>


    /**
     * Sends without a room, so the path has only the member.
     */
    @POST("scene/apps/{appKey}/v1/{userUuid}/send")
    suspend fun sendMessageOutRoom(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("userUuid") userUuid: String,
        @Body request: P2PMessageRequest
    ): NEResult<Unit>

    /**
     * Sends to the room as a whole, so the path has no member.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/send")
    suspend fun sendMessageToRoom(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomId: String,
        @Body request: P2PMessageRequest
    ): NEResult<Unit>
}
