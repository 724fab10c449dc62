/*
 * Declares chatroom-message recall and the Retrofit service interface behind it. getServiceType
 * returns that interface's class, which matches the RetrofitRepository type argument, and
 * implementations forward calls to it, adding the app key and authorization headers.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.RecallChatroomMessageRequest
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path

internal interface NimRepository : RetrofitRepository<NimRepository.RetrofitNimService> {

    override fun getServiceType(): Class<RetrofitNimService> = RetrofitNimService::class.java

    /**
     * Callers give only room, chatroom and message identity; appKey and authorization are not
     * parameters here and must be supplied by the implementation.
     */
    suspend fun recallChatroomMessage(
        roomUuid: String,
        chatroomId: String,
        messageUuid: String,
        messageTime: Long
    ): NEResult<Unit>

    interface RetrofitNimService {

        // appKey, roomUuid and chatroomId fill the URL placeholders, each entry of the
        // authorization map becomes a request header, and the message identity travels in the
        // request body.
        @POST("scene/apps/{appKey}/v2/rooms/{roomUuid}/chatrooms/{chatroomId}/recall")
        suspend fun recallChatroomMessage(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
            @Path("chatroomId") chatroomId: String,
            @Body request: RecallChatroomMessageRequest
        ): NEResult<Unit>
    }
}
