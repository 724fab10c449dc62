/*
 * Declares Retrofit suspend endpoints that manage a room's waiting room: reading its members, the
 * host and cohost list, and the caller's own state, and changing who waits, who is admitted and
 * whether new entrants must wait. Every call takes the app key and room UUID as path segments plus
 * a header map for authorization, and wraps its payload in an NEResult. Read operations use GET;
 * every state change uses PATCH, some with a JSON request body and some with none.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.WaitingRoomManager
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query

internal interface RetrofitWaitingRoomService {

    /**
     * The timestamp parameter is sent as the joinTime query, together with pageSize and the asc
     * ordering flag, so a caller can page through waiting members by join time.
     */
    @GET("scene/apps/{appKey}/v1/rooms/{roomUuid}/waiting-room-members")
    suspend fun getMemberList(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomUuid: String,
            @Query("joinTime") timestamp: Long,
            @Query("pageSize") pageSize: Int,
            @Query("asc") asc: Boolean
    ): NEResult<GetMemberListResponse>

    /**
     * Removing everyone sends an ExpelAllMembersRequest body, whereas admitting everyone (below)
     * sends no body at all.
     */
    @PATCH("scene/apps/{appKey}/v1/rooms/{roomUuid}/waiting-room/remove-all")
    suspend fun expelAllMembers(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomUuid: String,
            @Body request: ExpelAllMembersRequest
    ): NEResult<Unit>

    @PATCH("scene/apps/{appKey}/v1/rooms/{roomUuid}/waiting-room/permit-all")
    suspend fun admitAllMembers(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomUuid: String
    ): NEResult<Unit>

    @PATCH("scene/apps/{appKey}/v1/rooms/{roomUuid}/waiting-room-member-name")
    suspend fun changeMemberName(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomUuid: String,
            @Body request: ChangeMemberNameRequest
    ): NEResult<Unit>

    @PATCH("scene/apps/{appKey}/v1/rooms/{roomUuid}/waiting-room/permit")
    suspend fun admitMember(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomUuid: String,
            @Body request: AdmitMemberRequest
    ): NEResult<Unit>

    @PATCH("scene/apps/{appKey}/v1/rooms/{roomUuid}/remove-from-waiting-room")
    suspend fun expelMember(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomUuid: String,
            @Body request: ExpelMemberRequest
    ): NEResult<Unit>

    /**
     * Moving a user into the waiting room takes a UserActionRequest, a different body type from
     * the one used to expel a member.
     */
    @PATCH("scene/apps/{appKey}/v1/rooms/{roomUuid}/move-to-waiting-room")
    suspend fun putInWaitingRoom(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomUuid: String,
            @Body request: UserActionRequest
    ): NEResult<Unit>

    /**
     * Turning the waiting room on for new entrants needs no body; turning it off takes a
     * DisableWaitingRoomOnEntryRequest.
     */
    @PATCH("scene/apps/{appKey}/v1/rooms/{roomUuid}/open-waiting-room")
    suspend fun enableWaitingRoomOnEntry(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomUuid: String
    ): NEResult<Unit>

    @PATCH("scene/apps/{appKey}/v1/rooms/{roomUuid}/close-waiting-room")
    suspend fun disableWaitingRoomOnEntry(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomUuid: String,
            @Body request: DisableWaitingRoomOnEntryRequest
    ): NEResult<Unit>

    /**
     * The host-cohost-list endpoint is decoded as a list of WaitingRoomManager entries.
     */
    @GET("scene/apps/{appKey}/v1/rooms/{roomUuid}/host-cohost-list")
    suspend fun getWaitingRoomManagerList(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomUuid: String
    ): NEResult<List<WaitingRoomManager>>

    /**
     * The sync-waiting-room endpoint returns the calling user's own waiting-room state as
     * ApiMyWaitingRoomState.
     */
    @GET("scene/apps/{appKey}/v1/rooms/{roomUuid}/sync-waiting-room")
    suspend fun getMyState(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>,
            @Path("roomUuid") roomUuid: String
    ): NEResult<ApiMyWaitingRoomState>
}
