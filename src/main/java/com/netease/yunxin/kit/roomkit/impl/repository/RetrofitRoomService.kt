/*
 * Maps each room operation onto an HTTP verb and a path: room-level calls sit under
 * rooms/{roomUuid}, member-level ones add members/{userUuid}, and history calls use
 * room-archives/{roomArchiveId} in place of the room uuid. Retrofit generates the implementation
 * from these annotations; because the functions are suspend, a reply with a non-2xx status throws
 * HttpException instead of yielding an NEResult.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.model.BlacklistMemberResult
import com.netease.yunxin.kit.roomkit.impl.model.BlockMemberRequest
import com.netease.yunxin.kit.roomkit.impl.model.ChangeMemberInfoRequest
import com.netease.yunxin.kit.roomkit.impl.model.CreateRoomRequest
import com.netease.yunxin.kit.roomkit.impl.model.CreateRoomResult
import com.netease.yunxin.kit.roomkit.impl.model.JoinRoomRequest
import com.netease.yunxin.kit.roomkit.impl.model.JoinRoomResult
import com.netease.yunxin.kit.roomkit.impl.model.JoinRoomResultV2
import com.netease.yunxin.kit.roomkit.impl.model.MuteMemberRequest
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomEventsOrSnapshotResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomMessagesResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomMuteRequest
import com.netease.yunxin.kit.roomkit.impl.model.RoomRecordResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomSnapshotResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomTemplateResult
import com.netease.yunxin.kit.roomkit.impl.model.UpdateRoomInfoRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.HeaderMap
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Room calls of the room service. Every call names the app key in its path and sends the user
 * headers of the AuthorizationProvider; the answer is an NEResult.
 */
internal interface RetrofitRoomService {

    /**
     * Creating and ending a room share one path and are told apart only by the verb: POST with a
     * CreateRoomRequest body here, DELETE without a body in endRoom.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}")
    suspend fun createRoom(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Body request: CreateRoomRequest
    ): NEResult<CreateRoomResult>

    /**
     * DELETE on the bare room path; it takes no body or query, so roomUuid alone selects the room
     * to end.
     */
    @DELETE("scene/apps/{appKey}/v1/rooms/{roomUuid}")
    suspend fun endRoom(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String
    ): NEResult<Unit>

    /**
     * Version 1 entry posts a JoinRoomRequest to entry and answers with a JoinRoomResult, while
     * joinRoomV2 posts the same body type to the v2 path and answers with a JoinRoomResultV2.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/entry")
    suspend fun joinRoom(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Body request: JoinRoomRequest
    ): NEResult<JoinRoomResult>

    /**
     * Same body and result types as joinRoom, posted to observer-entry instead, so the two calls
     * differ only in the path the server receives.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/observer-entry")
    suspend fun joinRoomAsObserver(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Body request: JoinRoomRequest
    ): NEResult<JoinRoomResult>

    /**
     * Answers with the joined member, the room with its config, all members and the sequence of
     * the last event they include.
     */
    @POST("scene/apps/{appKey}/v2/rooms/{roomUuid}/entry")
    suspend fun joinRoomV2(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Body request: JoinRoomRequest
    ): NEResult<JoinRoomResultV2>

    /**
     * Invitation entry exists only on the v2 path and shares JoinRoomRequest and JoinRoomResultV2
     * with joinRoomV2; only the invite-entry segment differs.
     */
    @POST("scene/apps/{appKey}/v2/rooms/{roomUuid}/invite-entry")
    suspend fun joinRoomByInvite(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Body request: JoinRoomRequest
    ): NEResult<JoinRoomResultV2>

    /**
     * Fetches the whole room in one GET; RoomSnapshotResult pairs the snapshot with the sequence
     * of the last event it contains, so any later event carries a higher sequence.
     */
    @GET("scene/apps/{appKey}/v1/rooms/{roomUuid}/snapshot")
    suspend fun fetchRoomSnapshot(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String
    ): NEResult<RoomSnapshotResult>

    /**
     * Answers with the events from nextSequence on, or with a snapshot when they are no longer
     * kept.
     */
    @GET("scene/apps/{appKey}/v1/rooms/{roomUuid}/events")
    suspend fun fetchRoomSnapshotIncremental(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Query("nextSequence") nextSequence: Int,
        @Query("trigger") trigger: Int
    ): NEResult<RoomEventsOrSnapshotResult>

    /**
     * GET of the room's config path, parsed into RoomTemplateResult; it takes no parameter besides
     * the room.
     */
    @GET("scene/apps/{appKey}/v1/rooms/{roomUuid}/config")
    suspend fun fetchRoomTemplate(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String
    ): NEResult<RoomTemplateResult>

    /**
     * Adding to and removing from the blacklist share one path and one BlockMemberRequest body
     * type; only the verb, POST here and DELETE in removeFromBlacklist, tells them apart.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/blacklist")
    suspend fun addToBlacklist(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Body request: BlockMemberRequest
    ): NEResult<Unit>

    @HTTP(method = "DELETE", path = "scene/apps/{appKey}/v1/rooms/{roomUuid}/blacklist", hasBody = true)
    suspend fun removeFromBlacklist(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Body request: BlockMemberRequest
    ): NEResult<Unit>

    /**
     * Pages the blacklist through query parameters: for example pageNum 2 and pageSize 20 append
     * ?pageNum=2&pageSize=20 to the blacklist path.
     */
    @GET("scene/apps/{appKey}/v1/rooms/{roomUuid}/blacklist")
    suspend fun getBlacklist(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): NEResult<BlacklistMemberResult>

    /**
     * Switches the room blacklist on or off by PUT without a body; the Boolean is sent as the
     * query text enable=true or enable=false.
     */
    @PUT("scene/apps/{appKey}/v1/rooms/{roomUuid}/blacklist-state")
    suspend fun enableRoomBlacklist(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Query("enable") enable: Boolean
    ): NEResult<Unit>

    /**
     * Bans each kind (chat, video, audio) whose flag is true; unmuteRoom lifts them.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/mute")
    suspend fun muteRoom(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Body request: RoomMuteRequest
    ): NEResult<Unit>

    /**
     * Mirrors muteRoom: the same RoomMuteRequest type goes by POST to the unmute segment instead
     * of mute, on the same room path.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/unmute")
    suspend fun unmuteRoom(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Body request: RoomMuteRequest
    ): NEResult<Unit>

    /**
     * Bans the member's chat, audio or video whose flag is true, for duration seconds when given;
     * unmuteMember lifts them.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/{userUuid}/mute")
    suspend fun muteMember(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Path("userUuid") userUuid: String,
        @Body request: MuteMemberRequest
    ): NEResult<Unit>

    /**
     * Mirrors muteMember with the same MuteMemberRequest type, posted to the member's unmute
     * segment; both name the member only by userUuid in the path.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/{userUuid}/unmute")
    suspend fun unmuteMember(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Path("userUuid") userUuid: String,
        @Body request: MuteMemberRequest
    ): NEResult<Unit>

    /**
     * PATCH on the member's own path with a ChangeMemberInfoRequest body; the same path under
     * DELETE is deleteMember, which removes the member instead.
     */
    @PATCH("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/{userUuid}")
    suspend fun changeMemberInfo(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Path("userUuid") userUuid: String,
        @Body request: ChangeMemberInfoRequest
    ): NEResult<Unit>

    /**
     * Changes the room's name and/or ext; a null field is left as it is.
     */
    @PATCH("scene/apps/{appKey}/v1/rooms/{roomUuid}")
    suspend fun updateRoomInfo(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Body request: UpdateRoomInfoRequest
    ): NEResult<Unit>

    @PUT("scene/apps/{appKey}/v1/rooms/{roomUuid}/properties/{key}")
    suspend fun updateRoomProperty(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Path("key") key: String,
        @Body value: Map<String, @JvmSuppressWildcards Any?>
    ): NEResult<Unit>

    /**
     * Removes the room property named by key with a bodiless DELETE on the same path
     * updateRoomProperty writes to.
     */
    @DELETE("scene/apps/{appKey}/v1/rooms/{roomUuid}/properties/{key}")
    suspend fun deleteRoomProperty(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Path("key") key: String
    ): NEResult<Unit>

    /**
     * Member counterpart of updateRoomProperty: the same key segment and map body, scoped by
     * userUuid under members, so the property is set on that one member.
     */
    @PUT("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/{userUuid}/properties/{key}")
    suspend fun updateMemberProperty(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Path("userUuid") userUuid: String,
        @Path("key") key: String,
        @Body value: Map<String, @JvmSuppressWildcards Any?>
    ): NEResult<Unit>

    /**
     * Deletes one member property; the path matches updateMemberProperty and the DELETE carries no
     * body.
     */
    @DELETE("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/{userUuid}/properties/{key}")
    suspend fun deleteMemberProperty(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Path("userUuid") userUuid: String,
        @Path("key") key: String
    ): NEResult<Unit>

    /**
     * Writes the member's stream of streamType with the map as body; sequence travels alongside as
     * query text, for example ?sequence=5.
     */
    @PUT("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/{userUuid}/streams/{streamType}")
    suspend fun updateMemberStream(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Path("userUuid") userUuid: String,
        @Path("streamType") streamType: String,
        @Query("sequence") sequence: Int,
        @Body value: Map<String, @JvmSuppressWildcards Any?>
    ): NEResult<Unit>

    /**
     * Removes the member's stream of streamType; like updateMemberStream it sends sequence as a
     * query parameter, but it has no body.
     */
    @DELETE("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/{userUuid}/streams/{streamType}")
    suspend fun deleteMemberStream(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Path("userUuid") userUuid: String,
        @Path("streamType") streamType: String,
        @Query("sequence") sequence: Int
    ): NEResult<Unit>

    /**
     * Removes the member from the room (kick), and with toBlacklist also bars it from rejoining.
     */
    @DELETE("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/{userUuid}")
    suspend fun deleteMember(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Path("userUuid") userUuid: String,
        @Query("toBlacklist") toBlacklist: Boolean
    ): NEResult<Unit>

    /**
     * The body maps each member's uuid to its new role.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/member-roles")
    suspend fun changeMembersRole(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Body userRoleMap: Map<String, String>
    ): NEResult<Unit>

    /**
     * Posts without a body to the handover segment of the member path; userUuid there is the only
     * member the request names.
     */
    @POST("scene/apps/{appKey}/v1/rooms/{roomUuid}/members/{userUuid}/handover")
    suspend fun handOverMyRole(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Path("userUuid") userUuid: String
    ): NEResult<Unit>

    /**
     * PUT without a body; recordState goes into the URL as a path segment, so the requested state
     * travels as text in the path.
     */
    @PUT("scene/apps/{appKey}/v1/rooms/{roomUuid}/record/{recordState}")
    suspend fun updateCloudRecordState(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomUuid") roomUuid: String,
        @Path("recordState") recordState: String
    ): NEResult<Unit>

    /**
     * Lists cloud recordings by roomArchiveId rather than roomUuid, on the room-archives path it
     * shares with fetchChatroomHistoryMessages.
     */
    @GET("scene/apps/{appKey}/v1/room-archives/{roomArchiveId}/records")
    suspend fun getRoomCloudRecordList(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomArchiveId") roomArchiveId: String
    ): NEResult<RoomRecordResult>

    /**
     * Pages the chatroom history from timeTag, ascending or descending by asc.
     */
    @GET("scene/apps/{appKey}/v1/room-archives/{roomArchiveId}/chatroom-messages")
    suspend fun fetchChatroomHistoryMessages(
        @Path("appKey") appKey: String,
        @HeaderMap authorization: Map<String, String>,
        @Path("roomArchiveId") roomArchiveId: String,
        @Query("limit") limit: Int,
        @Query("timeTag") timeTag: Long,
        @Query("asc") asc: Boolean
    ): NEResult<RoomMessagesResult>
}
