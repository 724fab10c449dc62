/*
 * Maps public room parameters onto request models and forwards each one to remote, returning the
 * service's NEResult unchanged. Every call reads appKey and authorization from the delegated
 * provider at the moment it runs. No method catches errors: an exception from remote passes
 * through withContext to the caller, and cancelling the caller cancels the request. Several public
 * calls share one request shape or endpoint. changeRoomExt and changeRoomName both use
 * updateRoomInfo, and the four join variants all build their body with toJoinRoomRequest.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.api.service.NECreateRoomOptions
import com.netease.yunxin.kit.roomkit.api.service.NECreateRoomParams
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomOptions
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomParams
import com.netease.yunxin.kit.roomkit.impl.AuthorizationProvider
import com.netease.yunxin.kit.roomkit.impl.model.BlacklistMemberResult
import com.netease.yunxin.kit.roomkit.impl.model.BlockMemberRequest
import com.netease.yunxin.kit.roomkit.impl.model.ChangeMemberInfoRequest
import com.netease.yunxin.kit.roomkit.impl.model.CreateRoomRequest
import com.netease.yunxin.kit.roomkit.impl.model.CreateRoomRequestConfig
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
import com.netease.yunxin.kit.roomkit.impl.model.RoomResources
import com.netease.yunxin.kit.roomkit.impl.model.RoomSnapshotResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomTemplateResult
import com.netease.yunxin.kit.roomkit.impl.model.UpdateRoomInfoRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Delegation supplies appKey and authorization to every request; each call runs on
 * Dispatchers.IO.
 */
internal class RoomRepositoryImpl(override val authorizationProvider: AuthorizationProvider) :
    RoomRepository,
    AuthorizationProvider by authorizationProvider {

    /**
     * With null options, the resources come out as rtc true and record, live, chatroom, whiteboard
     * and waitingRoom false. seat ignores options entirely and is true exactly when seatInitParams
     * is set.
     */
    override suspend fun createRoom(
        params: NECreateRoomParams,
        options: NECreateRoomOptions?
    ): NEResult<CreateRoomResult> = withContext(Dispatchers.IO) {
        // Without options only the defaults of RoomResources apply; seats come with seat params.
        val resource = RoomResources(
            record = options?.enableRecord ?: false,
            live = options?.enableLive ?: false,
            rtc = options?.enableRtc ?: true,
            chatroom = options?.enableChatroom ?: false,
            whiteboard = options?.enableWhiteboard ?: false,
            seat = params.seatInitParams != null,
            waitingRoom = options?.enableWaitingRoom ?: false
        )
        // templateId travels as configId, and the resources are wrapped in
        // CreateRoomRequestConfig. The room uuid is not part of this body.
        val request = CreateRoomRequest(
            configId = params.templateId,
            roomName = params.roomName,
            maxMembers = params.maxMembers,
            password = params.password,
            config = CreateRoomRequestConfig(resource),
            properties = params.initialProperties,
            ext = params.roomExt
        )
        // The room uuid goes to remote as its own argument, next to appKey and authorization,
        // rather than inside the request.
        remote.createRoom(appKey, authorization, params.roomUuid, request)
    }

    /**
     * The reply carries no data, so the caller learns only whether the service accepted the end.
     */
    override suspend fun endRoom(roomUuid: String): NEResult<Unit> = withContext(Dispatchers.IO) {
        remote.endRoom(appKey, authorization, roomUuid)
    }

    /**
     * The body comes from toJoinRoomRequest, so the member joins with its initial properties as
     * member properties and with no streams.
     */
    override suspend fun joinRoom(
        params: NEJoinRoomParams,
        options: NEJoinRoomOptions
    ): NEResult<JoinRoomResult> = withContext(Dispatchers.IO) {
        remote.joinRoom(appKey, authorization, params.roomUuid, params.toJoinRoomRequest())
    }

    /**
     * Sends the same body as joinRoom to the observer endpoint, and both return JoinRoomResult.
     */
    override suspend fun joinRoomAsObserver(
        params: NEJoinRoomParams,
        options: NEJoinRoomOptions
    ): NEResult<JoinRoomResult> = withContext(Dispatchers.IO) {
        remote.joinRoomAsObserver(appKey, authorization, params.roomUuid, params.toJoinRoomRequest())
    }

    /**
     * Fetches the whole snapshot, whereas fetchRoomSnapshotIncremental starts from a given
     * sequence.
     */
    override suspend fun fetchRoomSnapshot(roomUuid: String): NEResult<RoomSnapshotResult> =
        withContext(Dispatchers.IO) {
            remote.fetchRoomSnapshot(appKey, authorization, roomUuid)
        }

    /**
     * BlockMemberRequest takes notifyExt first and userUuid second. addToBlacklist and
     * removeFromBlacklist build it the same way and differ only in the endpoint they call.
     */
    override suspend fun addToBlacklist(
        roomUuid: String,
        userUuid: String,
        notifyExt: String?
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        remote.addToBlacklist(appKey, authorization, roomUuid, BlockMemberRequest(notifyExt, userUuid))
    }

    override suspend fun removeFromBlacklist(
        roomUuid: String,
        userUuid: String,
        notifyExt: String?
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        remote.removeFromBlacklist(appKey, authorization, roomUuid, BlockMemberRequest(notifyExt, userUuid))
    }

    /**
     * This layer puts no bounds on pageNum or pageSize and forwards both exactly as given.
     */
    override suspend fun getBlacklist(
        roomUuid: String,
        pageNum: Int,
        pageSize: Int
    ): NEResult<BlacklistMemberResult> = withContext(Dispatchers.IO) {
        remote.getBlacklist(appKey, authorization, roomUuid, pageNum, pageSize)
    }

    /**
     * muteRoom and cancelMuteRoom build the identical RoomMuteRequest, in the order chat, video,
     * audio, notifyExt, and differ only in calling muteRoom or unmuteRoom.
     */
    override suspend fun muteRoom(
        roomUuid: String,
        chat: Boolean?,
        video: Boolean?,
        audio: Boolean?,
        notifyExt: String?
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        remote.muteRoom(appKey, authorization, roomUuid, RoomMuteRequest(chat, video, audio, notifyExt))
    }

    override suspend fun cancelMuteRoom(
        roomUuid: String,
        chat: Boolean?,
        video: Boolean?,
        audio: Boolean?,
        notifyExt: String?
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        remote.unmuteRoom(appKey, authorization, roomUuid, RoomMuteRequest(chat, video, audio, notifyExt))
    }

    /**
     * The parameters arrive as chat, audio, video, but MuteMemberRequest takes chat, video, audio.
     * The call below reorders them, so passing audio = true and video = false yields a request
     * with video false and audio true.
     */
    override suspend fun muteMember(
        roomUuid: String,
        userUuid: String,
        chat: Boolean?,
        audio: Boolean?,
        video: Boolean?,
        duration: Long?,
        notifyExt: String?
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        remote.muteMember(
            appKey,
            authorization,
            roomUuid,
            userUuid,
            MuteMemberRequest(chat, video, audio, duration, notifyExt)
        )
    }

    /**
     * Uses the same reordered MuteMemberRequest as muteMember, duration included, but sends it to
     * unmuteMember.
     */
    override suspend fun cancelMuteMember(
        roomUuid: String,
        userUuid: String,
        chat: Boolean?,
        audio: Boolean?,
        video: Boolean?,
        duration: Long?,
        notifyExt: String?
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        remote.unmuteMember(
            appKey,
            authorization,
            roomUuid,
            userUuid,
            MuteMemberRequest(chat, video, audio, duration, notifyExt)
        )
    }

    /**
     * Sends the same body as joinRoom. This call and joinRoomByInvite are the two that return
     * JoinRoomResultV2.
     */
    override suspend fun joinRoomV2(
        params: NEJoinRoomParams,
        options: NEJoinRoomOptions
    ): NEResult<JoinRoomResultV2> = withContext(Dispatchers.IO) {
        remote.joinRoomV2(appKey, authorization, params.roomUuid, params.toJoinRoomRequest())
    }

    override suspend fun joinRoomByInvite(
        params: NEJoinRoomParams,
        options: NEJoinRoomOptions
    ): NEResult<JoinRoomResultV2> = withContext(Dispatchers.IO) {
        remote.joinRoomByInvite(appKey, authorization, params.roomUuid, params.toJoinRoomRequest())
    }

    /**
     * nextSequence and trigger are forwarded untouched, and nothing here checks them.
     */
    override suspend fun fetchRoomSnapshotIncremental(
        roomUuid: String,
        nextSequence: Int,
        trigger: Int
    ): NEResult<RoomEventsOrSnapshotResult> = withContext(Dispatchers.IO) {
        remote.fetchRoomSnapshotIncremental(appKey, authorization, roomUuid, nextSequence, trigger)
    }

    /**
     * name, role and ext are each nullable and go into one ChangeMemberInfoRequest, so a single
     * call can change any mix of them.
     */
    override suspend fun changeMemberInfo(
        roomUuid: String,
        userUuid: String,
        name: String?,
        role: String?,
        ext: String?
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        remote.changeMemberInfo(
            appKey,
            authorization,
            roomUuid,
            userUuid,
            ChangeMemberInfoRequest(name, role, ext)
        )
    }

    /**
     * Shares the updateRoomInfo endpoint with changeRoomName but fills only ext in
     * UpdateRoomInfoRequest.
     */
    override suspend fun changeRoomExt(roomUuid: String, roomExt: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.updateRoomInfo(appKey, authorization, roomUuid, UpdateRoomInfoRequest(ext = roomExt))
        }

    override suspend fun updateRoomProperty(
        roomUuid: String,
        key: String,
        value: Map<String, Any?>,
        associatedUuid: String?
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        // The associated member, when given, travels in the body beside the value.
        val body = if (associatedUuid != null) value + ("associatedUuid" to associatedUuid) else value
        // For value {"v": 1} and associatedUuid "u1", the body is {"v": 1, "associatedUuid":
        // "u1"}. Map plus builds a new map, so the caller's map is not altered, and an
        // associatedUuid key already in value is overwritten.
        remote.updateRoomProperty(appKey, authorization, roomUuid, key, body)
    }

    override suspend fun deleteRoomProperty(roomUuid: String, key: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.deleteRoomProperty(appKey, authorization, roomUuid, key)
        }

    /**
     * Unlike updateRoomProperty, value goes out exactly as given, with no associatedUuid added.
     */
    override suspend fun updateMemberProperty(
        roomUuid: String,
        userUuid: String,
        key: String,
        value: Map<String, Any?>
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        remote.updateMemberProperty(appKey, authorization, roomUuid, userUuid, key, value)
    }

    override suspend fun deleteMemberProperty(
        roomUuid: String,
        userUuid: String,
        key: String
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        remote.deleteMemberProperty(appKey, authorization, roomUuid, userUuid, key)
    }

    override suspend fun updateMemberStream(
        roomUuid: String,
        userUuid: String,
        streamType: String,
        value: Map<String, Any?>,
        sequence: Int
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        // remote takes sequence before value, the reverse of this method's own parameter order.
        remote.updateMemberStream(appKey, authorization, roomUuid, userUuid, streamType, sequence, value)
    }

    /**
     * Carries the same sequence as updateMemberStream but sends no value.
     */
    override suspend fun deleteMemberStream(
        roomUuid: String,
        userUuid: String,
        streamType: String,
        sequence: Int
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        remote.deleteMemberStream(appKey, authorization, roomUuid, userUuid, streamType, sequence)
    }

    /**
     * One call both turns the blacklist on and turns it off, depending on enable.
     */
    override suspend fun enableRoomBlacklist(roomUuid: String, enable: Boolean): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.enableRoomBlacklist(appKey, authorization, roomUuid, enable)
        }

    /**
     * The parameter is roomId rather than roomUuid and is forwarded as it stands.
     */
    override suspend fun fetchRoomTemplate(roomId: String): NEResult<RoomTemplateResult> =
        withContext(Dispatchers.IO) {
            remote.fetchRoomTemplate(appKey, authorization, roomId)
        }

    /**
     * This call is keyed by roomArchiveId, not roomUuid, and limit, timeTag and isAsc pass through
     * unchanged.
     */
    override suspend fun fetchChatroomHistoryMessages(
        roomArchiveId: String,
        limit: Int,
        timeTag: Long,
        isAsc: Boolean
    ): NEResult<RoomMessagesResult> = withContext(Dispatchers.IO) {
        remote.fetchChatroomHistoryMessages(appKey, authorization, roomArchiveId, limit, timeTag, isAsc)
    }

    /**
     * recordState is sent as a plain string, and this layer does not check its value.
     */
    override suspend fun updateCloudRecordState(roomUuid: String, recordState: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.updateCloudRecordState(appKey, authorization, roomUuid, recordState)
        }

    /**
     * Like the history messages call, this one is keyed by roomArchiveId.
     */
    override suspend fun getRoomCloudRecordList(roomArchiveId: String): NEResult<RoomRecordResult> =
        withContext(Dispatchers.IO) {
            remote.getRoomCloudRecordList(appKey, authorization, roomArchiveId)
        }

    /**
     * Fills only roomName in UpdateRoomInfoRequest, making it the counterpart of changeRoomExt.
     */
    override suspend fun changeRoomName(roomUuid: String, roomName: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.updateRoomInfo(appKey, authorization, roomUuid, UpdateRoomInfoRequest(roomName = roomName))
        }

    /**
     * The whole userRoleMap goes out in a single request, so several entries change in one call.
     */
    override suspend fun changeMembersRole(
        roomUuid: String,
        userRoleMap: Map<String, String>
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        remote.changeMembersRole(appKey, authorization, roomUuid, userRoleMap)
    }

    /**
     * toBlackList is forwarded as given with the removal request.
     */
    override suspend fun deleteMember(
        roomUuid: String,
        userUuid: String,
        toBlackList: Boolean
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        remote.deleteMember(appKey, authorization, roomUuid, userUuid, toBlackList)
    }

    override suspend fun handOverMyRole(roomUuid: String, userUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.handOverMyRole(appKey, authorization, roomUuid, userUuid)
        }

    /**
     * The initial properties become the member's own properties; no stream is opened on join.
     */
    private fun NEJoinRoomParams.toJoinRoomRequest() = JoinRoomRequest(
        userName = userName,
        userIcon = avatar,
        role = role,
        password = password,
        properties = initialProperties,
        streams = null,
        ext = ext
    )
}
