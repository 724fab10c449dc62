/*
 * Declares the seat endpoints as Retrofit suspend functions; RetrofitServiceRepositoryImpl turns
 * the interface into a client with retrofit.create and caches it per server url. Every call puts
 * appKey and roomUuid into the path and sends each entry of the authorization map as its own
 * header, next to the deviceId header that the shared client adds. The GETs read seat state and
 * pending lists. The POSTs change seats and answer with NEResult<Unit>, so only the result's
 * status matters. The Gson of RoomEventFactory handles bodies and replies, and a reply outside 2xx
 * makes the suspend call throw instead of returning.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.model.AppointSeatManagerRequest
import com.netease.yunxin.kit.roomkit.impl.model.ChangeSeatStateRequest
import com.netease.yunxin.kit.roomkit.impl.model.CreateSeatRequest
import com.netease.yunxin.kit.roomkit.impl.model.ExecuteHostSeatActionRequest
import com.netease.yunxin.kit.roomkit.impl.model.ExecuteUserSeatActionRequest
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.SeatInfo
import com.netease.yunxin.kit.roomkit.impl.model.SeatInvitationItem
import com.netease.yunxin.kit.roomkit.impl.model.SeatRequestItem
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Seat calls of the room service, all under the room's "seat" path. roomUuid is typed nullable
 * as SeatRepository passes it; Retrofit refuses a null path value.
 */
internal interface RetrofitSeatService {

    /**
     * The path has no leading '/', so Retrofit resolves it under the base url's own path, which
     * buildRetrofit always ends with '/'. A base path such as /api/ therefore stays in front of
     * scene/apps/.
     */
    @GET("scene/apps/{appKey}/v1/rooms/{roomUuid}/seat/info")
    suspend fun getSeatInfo(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String?
    ): NEResult<SeatInfo>

    /**
     * Gson builds the element type from the declared generic return type, so the room's seat
     * requests arrive as a typed list inside NEResult.
     */
    @GET("scene/apps/{appKey}/v1/rooms/{roomUuid}/seat/requests")
    suspend fun getSeatRequestList(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String?
    ): NEResult<List<SeatRequestItem>>

    /**
     * Has the same shape as getSeatRequestList, but decodes the room's invitations as
     * SeatInvitationItem.
     */
    @GET("scene/apps/{appKey}/v1/rooms/{roomUuid}/seat/invitations")
    suspend fun getSeatInvitationList(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String?
    ): NEResult<List<SeatInvitationItem>>

    /**
     * The same Gson converter writes the CreateSeatRequest body as JSON, so the service receives
     * that class's serialized field names.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/seat/create")
    suspend fun createSeats(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String?,
        @Body request: CreateSeatRequest
    ): NEResult<Unit>

    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/seat/destroy")
    suspend fun destroySeats(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String?
    ): NEResult<Unit>

    /**
     * Opens or closes the listed seats, by the request's action.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/seat/state")
    suspend fun changeSeatsState(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String?,
        @Body request: ChangeSeatStateRequest
    ): NEResult<Unit>

    /**
     * Moves the caller from its seat to the seat seatIndex.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/seat/index/{seatIndex}")
    suspend fun changeSeatIndex(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String?,
        @Path("seatIndex") seatIndex: Int
    ): NEResult<Unit>

    /**
     * The caller's own seat actions (request, cancel, accept, reject, leave), by action code.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/seat/user/action")
    suspend fun executeUserAction(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String?,
        @Body request: ExecuteUserSeatActionRequest
    ): NEResult<Unit>

    /**
     * A host's or seat manager's actions on another user (approve, invite, cancel invitation,
     * reject, kick), by action code.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/seat/host/action")
    suspend fun executeHostAction(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String?,
        @Body request: ExecuteHostSeatActionRequest
    ): NEResult<Unit>

    /**
     * Like the other POSTs, this call has no data in its reply, so only the status carried by
     * NEResult tells success from refusal.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/seat/manager")
    suspend fun appointManager(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String?,
        @Body request: AppointSeatManagerRequest
    ): NEResult<Unit>
}
