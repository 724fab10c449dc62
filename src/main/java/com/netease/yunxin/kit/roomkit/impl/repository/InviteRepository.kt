/*
 * Declares the room invitation calls: SIP calls placed to a phone number or to room users, singly
 * or in batch, with cancel, remove and hang-up, plus in-app invitations, batch invitations,
 * cancellation and rejection. Two layers work together: the nested Retrofit service maps each call
 * to a POST URL, while the outer suspend methods take only room and user identifiers. An
 * implementer therefore supplies the appKey, the authorization header map and any JSON body before
 * delegating to the service. Results come back wrapped in NEResult, carrying NERoomSIPCallInfo for
 * a number call and Unit otherwise.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.NERoomSIPCallInfo
import com.netease.yunxin.kit.roomkit.impl.model.NEResult

import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Extends RetrofitRepository parameterized with the nested service, so that generic type and
 * getServiceType below must name the same interface. The outer suspend methods form the surface
 * callers use, which keeps header maps, appKey and body shapes out of their signatures.
 */
internal interface InviteRepository : RetrofitRepository<InviteRepository.RetrofitInviteService> {

    /**
     * Returns the Java class token for the nested service; it has to match the RetrofitRepository
     * type argument, since the declared return type is Class of that same interface.
     */
    override fun getServiceType(): Class<RetrofitInviteService> = RetrofitInviteService::class.java

    interface RetrofitInviteService {
        /**
         * SIP呼入手机端
         */
        @POST("/scene/apps/{appKey}/v1/{roomUuid}/sip-invite-phone")
        @Headers("Content-Type: application/json;charset=utf-8")
        suspend fun callByNumber(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
            @Body body: Map<String, @JvmSuppressWildcards Any?>,
        ): NEResult<NERoomSIPCallInfo>

        /**
         * SIP呼入手机端
         */
        @POST("/scene/apps/{appKey}/v1/{roomUuid}/sip-invite-user/{userUuid}")
        @Headers("Content-Type: application/json;charset=utf-8")
        suspend fun callByUserUuid(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
            @Path("userUuid") userUuid: String,
        ): NEResult<Unit>

        /**
         * SIP批量呼入手机端
         */
        @POST("/scene/apps/{appKey}/v1/{roomUuid}/batch-sip-invite")
        @Headers("Content-Type: application/json;charset=utf-8")
        suspend fun callByUserUuids(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
            @Body body: Map<String, @JvmSuppressWildcards Any?>,
        ): NEResult<Unit>

        /**
         * 取消SIP呼入
         */
        @POST("/scene/apps/{appKey}/v1/{roomUuid}/cancel-sip-invite/{userUuid}")
        @Headers("Content-Type: application/json;charset=utf-8")
        suspend fun cancelCall(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
            @Path("userUuid") userUuid: String,
        ): NEResult<Unit>

        /**
         * 移除用户已呼入电话
         */
        @POST("/scene/apps/{appKey}/v1/{roomUuid}/remove-invite/{userUuid}")
        @Headers("Content-Type: application/json;charset=utf-8")
        suspend fun removeCall(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
            @Path("userUuid") userUuid: String,
        ): NEResult<Unit>

        /**
         * 终端点击挂断
         */
        @POST("/scene/apps/{appKey}/v1/{roomUuid}/hangup/{userUuid}")
        @Headers("Content-Type: application/json;charset=utf-8")
        suspend fun hangUpCall(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
            @Path("userUuid") userUuid: String,
        ): NEResult<Unit>

        /**
         * 终端邀请其他用户加入房间
         */
        @POST("/scene/apps/v1/{roomUuid}/app-invite-user/{userUuid}")
        @Headers("Content-Type: application/json;charset=utf-8")
        suspend fun appCallByUserUuid(
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
            @Path("userUuid") userUuid: String
        ): NEResult<Unit>

        /**
         * 终端批量邀请其他用户加入房间
         */
        @POST("/scene/apps/v1/{roomUuid}/invite-in-app-batch")
        @Headers("Content-Type: application/json;charset=utf-8")
        suspend fun appCallByUserUuids(
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
            @Body body: Map<String, @JvmSuppressWildcards Any?>,
        ): NEResult<Unit>

        /**
         * 终端取消呼叫
         */
        @POST("/scene/apps/v1/{roomUuid}/cancel-invite/{userUuid}")
        @Headers("Content-Type: application/json;charset=utf-8")
        suspend fun appCancelCall(
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
            @Path("userUuid") userUuid: String
        ): NEResult<Unit>

        /**
         * 终端拒绝接受呼入
         */
        @POST("/scene/apps/v1/{roomUuid}/reject-invitation")
        @Headers("Content-Type: application/json;charset=utf-8")
        suspend fun rejectInvite(
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomId: String,
        ): NEResult<Unit>
    }

    /**
     * 发起SIP呼入
     */
    suspend fun callByNumber(
        roomUuid: String,
        phoneNumber: String,
        countryCode: String,
        name: String?
    ): NEResult<NERoomSIPCallInfo>

    /**
     * 通过用户uuid 发起SIP呼入
     */
    suspend fun callByUserUuid(roomUuid: String, userUuid: String): NEResult<Unit>

    /**
     * 通过用户uuid 发起SIP批量呼入
     */
    suspend fun callByUserUuids(roomUuid: String, userUuids: List<String>): NEResult<Unit>

    /**
     * 通过uuid直接取消呼入
     */
    suspend fun cancelCall(roomUuid: String, userUuid: String): NEResult<Unit>

    /**
     * 移除已呼入用户
     */
    suspend fun removeCall(roomUuid: String, userUuid: String): NEResult<Unit>

    /**
     * 挂断呼叫
     */
    suspend fun hangUpCall(roomUuid: String, userUuid: String): NEResult<Unit>

    /**
     * APP 端通过用户Uuid 发起呼叫
     */
    suspend fun appCallByUserUuid(roomUuid: String, userUuid: String): NEResult<Unit>

    /**
     * APP 端通过用户Uuid 发起批量呼叫
     */
    suspend fun appCallByUserUuids(roomUuid: String, userUuids: List<String>): NEResult<Unit>

    /**
     * APP 端移除已呼入用户
     */
    suspend fun appRemoveCall(roomUuid: String, userUuid: String): NEResult<Unit>

    /**
     * APP 端取消呼叫
     */
    suspend fun appCancelCall(roomUuid: String, userUuid: String): NEResult<Unit>

    /**
     * 终端拒绝接受呼入
     */
    suspend fun rejectInvite(roomUuid: String): NEResult<Unit>
}
