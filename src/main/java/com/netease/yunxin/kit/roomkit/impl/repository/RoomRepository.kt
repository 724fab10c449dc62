/*
 * Declares the room operations the kit performs against the server: creating, ending and joining
 * rooms, snapshots, blacklists, muting, member and room properties, streams, recording, history
 * messages and roles. Every method suspends and returns an NEResult that wraps a payload or Unit.
 * getServiceType ties the Retrofit base interface to RetrofitRoomService, and RtcRepository does
 * the same with its own service.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.api.service.NECreateRoomOptions
import com.netease.yunxin.kit.roomkit.api.service.NECreateRoomParams
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomOptions
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomParams
import com.netease.yunxin.kit.roomkit.impl.model.BlacklistMemberResult
import com.netease.yunxin.kit.roomkit.impl.model.CreateRoomResult
import com.netease.yunxin.kit.roomkit.impl.model.JoinRoomResult
import com.netease.yunxin.kit.roomkit.impl.model.JoinRoomResultV2
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomEventsOrSnapshotResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomMessagesResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomRecordResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomSnapshotResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomTemplateResult

/**
 * 房间仓库
 */
internal interface RoomRepository : RetrofitRepository<RetrofitRoomService> {

    /**
     * The service class is supplied here as a default body, so an implementer does not need to
     * override it.
     */
    override fun getServiceType(): Class<RetrofitRoomService> = RetrofitRoomService::class.java

    /**
     * 创建房间
     * @param params 房间参数
     * @param options 房间设置
     * @return 创建的房间信息
     */
    suspend fun createRoom(
        params: NECreateRoomParams,
        options: NECreateRoomOptions?
    ): NEResult<CreateRoomResult>

    /**
     * 结束房间
     * @param roomUuid 房间UUID
     * @return 结束结果
     */
    suspend fun endRoom(roomUuid: String): NEResult<Unit>

    /**
     * 加入房间
     * @param params 参数
     * @param options 选项
     */
    suspend fun joinRoom(
        params: NEJoinRoomParams,
        options: NEJoinRoomOptions
    ): NEResult<JoinRoomResult>

    /**
     * 作为观众加入
     * @param params 参数
     * @param options 选项
     */
    suspend fun joinRoomAsObserver(
        params: NEJoinRoomParams,
        options: NEJoinRoomOptions
    ): NEResult<JoinRoomResult>

    /**
     * 获取房间快照
     * @param roomUuid 房间UUID
     */
    suspend fun fetchRoomSnapshot(roomUuid: String): NEResult<RoomSnapshotResult>

    /**
     * Adding to and removing from the blacklist take the same arguments. notifyExt is nullable, so
     * a caller may pass null for it.
     */
    suspend fun addToBlacklist(roomUuid: String, userUuid: String, notifyExt: String?): NEResult<Unit>
    suspend fun removeFromBlacklist(roomUuid: String, userUuid: String, notifyExt: String?): NEResult<Unit>
    /**
     * Paging uses pageNum and pageSize. The interface sets no range and no starting page for
     * either value.
     */
    suspend fun getBlacklist(roomUuid: String, pageNum: Int, pageSize: Int): NEResult<BlacklistMemberResult>

    /**
     * Room muting takes its flags in the order chat, video, audio, but muteMember takes chat,
     * audio, video. Use named arguments when calling either one, or audio and video can be swapped
     * without any error.
     */
    suspend fun muteRoom(roomUuid: String, chat: Boolean?, video: Boolean?, audio: Boolean?, notifyExt: String?): NEResult<Unit>
    suspend fun cancelMuteRoom(roomUuid: String, chat: Boolean?, video: Boolean?, audio: Boolean?, notifyExt: String?): NEResult<Unit>

    /**
     * duration is a nullable Long. cancelMuteMember takes the same parameter list, so both methods
     * can be called with identical arguments.
     */
    suspend fun muteMember(roomUuid: String, userUuid: String, chat: Boolean?, audio: Boolean?, video: Boolean?, duration: Long?, notifyExt: String?): NEResult<Unit>
    suspend fun cancelMuteMember(roomUuid: String, userUuid: String, chat: Boolean?, audio: Boolean?, video: Boolean?, duration: Long?, notifyExt: String?): NEResult<Unit>

    /**
     * joinRoomV2 and joinRoomByInvite take the same inputs as joinRoom but return
     * JoinRoomResultV2. A caller that switches between them must handle the other result type.
     */
    suspend fun joinRoomV2(params: NEJoinRoomParams, options: NEJoinRoomOptions): NEResult<JoinRoomResultV2>

    suspend fun joinRoomByInvite(params: NEJoinRoomParams, options: NEJoinRoomOptions): NEResult<JoinRoomResultV2>

    /**
     * Fetches by sequence position and trigger code rather than by room alone. Both are plain
     * Ints, and no range is enforced here.
     */
    suspend fun fetchRoomSnapshotIncremental(roomUuid: String, nextSequence: Int, trigger: Int): NEResult<RoomEventsOrSnapshotResult>

    /**
     * name, role and ext default to null. In Kotlin only the interface may declare defaults, so
     * every implementation inherits them and callers can name just the fields they set.
     */
    suspend fun changeMemberInfo(roomUuid: String, userUuid: String, name: String? = null, role: String? = null, ext: String? = null): NEResult<Unit>

    suspend fun changeRoomExt(roomUuid: String, roomExt: String): NEResult<Unit>

    /**
     * value is a map, so a room property is written as a key with a structured value.
     * associatedUuid defaults to null.
     */
    suspend fun updateRoomProperty(
        roomUuid: String,
        key: String,
        value: Map<String, Any?>,
        associatedUuid: String? = null
    ): NEResult<Unit>

    suspend fun deleteRoomProperty(roomUuid: String, key: String): NEResult<Unit>

    suspend fun updateMemberProperty(
        roomUuid: String,
        userUuid: String,
        key: String,
        value: Map<String, Any?>
    ): NEResult<Unit>

    suspend fun deleteMemberProperty(roomUuid: String, userUuid: String, key: String): NEResult<Unit>

    /**
     * sequence defaults to 0 for both stream update and stream delete, so every caller that omits
     * it sends 0.
     */
    suspend fun updateMemberStream(
        roomUuid: String,
        userUuid: String,
        streamType: String,
        value: Map<String, Any?>,
        sequence: Int = 0
    ): NEResult<Unit>

    suspend fun deleteMemberStream(
        roomUuid: String,
        userUuid: String,
        streamType: String,
        sequence: Int = 0
    ): NEResult<Unit>

    suspend fun enableRoomBlacklist(roomUuid: String, enable: Boolean): NEResult<Unit>

    /**
     * Keyed by roomId, unlike the roomUuid used by most other methods here.
     */
    suspend fun fetchRoomTemplate(roomId: String): NEResult<RoomTemplateResult>

    /**
     * History messages and cloud record lists are looked up by roomArchiveId, not roomUuid. limit,
     * timeTag and isAsc are passed through as given.
     */
    suspend fun fetchChatroomHistoryMessages(
        roomArchiveId: String,
        limit: Int,
        timeTag: Long,
        isAsc: Boolean
    ): NEResult<RoomMessagesResult>

    suspend fun updateCloudRecordState(roomUuid: String, recordState: String): NEResult<Unit>

    suspend fun getRoomCloudRecordList(roomArchiveId: String): NEResult<RoomRecordResult>

    suspend fun changeRoomName(roomUuid: String, roomName: String): NEResult<Unit>

    /**
     * One call changes the roles of several members. Each entry in userRoleMap maps a string key
     * to a role string.
     */
    suspend fun changeMembersRole(roomUuid: String, userRoleMap: Map<String, String>): NEResult<Unit>

    /**
     * toBlackList is a required Boolean, so every caller must choose it explicitly when deleting a
     * member.
     */
    suspend fun deleteMember(roomUuid: String, userUuid: String, toBlackList: Boolean): NEResult<Unit>

    suspend fun handOverMyRole(roomUuid: String, userUuid: String): NEResult<Unit>
}
