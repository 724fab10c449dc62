/*
 * Implements the room service, which creates, previews and joins rooms, rejects invites, lists
 * cloud recordings, fetches chatroom history and downloads attachments. Most operations run
 * through launch from CoroutineRunner and pass repository results to the caller's callback.
 * Repositories are built from the service's authorization provider. A join may instead build its
 * own providers from injected credentials. Joins of one roomUuid run one after another: each new
 * join waits for the job stored before it in joiningRoomJobs, and cancelJoinRoom cancels the
 * stored job. A successful join registers its RoomContextImpl in roomUuid2Context under the
 * roomUuid.
 */
package com.netease.yunxin.kit.roomkit.impl

import android.text.TextUtils
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.yunxin.kit.common.utils.removeWhen
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NEPreviewRoomContext
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage
import com.netease.yunxin.kit.roomkit.api.NERoomContext
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType
import com.netease.yunxin.kit.roomkit.api.model.NEMessageSearchOrder
import com.netease.yunxin.kit.roomkit.api.model.NERoomRecord
import com.netease.yunxin.kit.roomkit.api.service.NECreateRoomOptions
import com.netease.yunxin.kit.roomkit.api.service.NECreateRoomParams
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomOptions
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomParams
import com.netease.yunxin.kit.roomkit.api.service.NEPreviewRoomOptions
import com.netease.yunxin.kit.roomkit.api.service.NEPreviewRoomParams
import com.netease.yunxin.kit.roomkit.api.service.NERoomService
import com.netease.yunxin.kit.roomkit.impl.im.IMRepository
import com.netease.yunxin.kit.roomkit.impl.model.JoinRoomResult
import com.netease.yunxin.kit.roomkit.impl.model.Msg
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.NERoomHistoryMessageSearchOption
import com.netease.yunxin.kit.roomkit.impl.model.RoomFileMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomImageMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomSnapshotResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomTextMessages
import com.netease.yunxin.kit.roomkit.impl.model.Snapshot
import com.netease.yunxin.kit.roomkit.impl.model.map
import com.netease.yunxin.kit.roomkit.impl.repository.InviteRepository
import com.netease.yunxin.kit.roomkit.impl.repository.RepositoryCenter
import com.netease.yunxin.kit.roomkit.impl.repository.RoomRepository
import com.netease.yunxin.kit.roomkit.impl.repository.SeatRepository
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.utils.RoomReporter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Operations that call ensureInitialized need the InitializeAwareService setup done first; most
 * check inside the launched coroutine, but previewRoom checks on the caller's thread.
 */
internal class RoomServiceImpl(private val authorizationProvider: AuthorizationProvider) :
    CoroutineRunner(),
    NERoomService,
    InitializeAwareService {

    /**
     * Holds the context built by the latest previewRoom call; each call replaces it.
     */
    private var previewRoomContext: NEPreviewRoomContext? = null

    /**
     * Created on first access from RepositoryCenter with the service-wide provider;
     * joinRoomInternal fetches a separate RoomRepository bound to its per-join provider.
     */
    private val roomRepository: RoomRepository by lazy {
        RepositoryCenter.ofRepo(
            RoomRepository::class.java,
            authorizationProvider
        )
    }

    private val seatRepository: SeatRepository by lazy {
        RepositoryCenter.ofRepo(
            SeatRepository::class.java,
            authorizationProvider
        )
    }

    private val inviteRepository: InviteRepository by lazy {
        RepositoryCenter.ofRepo(
            InviteRepository::class.java,
            authorizationProvider
        )
    }

    /**
     * Joined contexts keyed by roomUuid; a later successful join of the same roomUuid overwrites
     * the entry.
     */
    private val roomUuid2Context = hashMapOf<String, NERoomContext>()

    /**
     * Latest join job per roomUuid; the next join of that room reads it before replacing it and
     * waits for it, which keeps joins of one room in sequence.
     */
    private var joiningRoomJobs = hashMapOf<String, Job>()

    override fun getRoomContext(roomUuid: String): NERoomContext? {
        return roomUuid2Context[roomUuid]
    }

    override fun getPreviewRoomContext(): NEPreviewRoomContext? {
        return previewRoomContext
    }

    override fun getRoomCloudRecordList(
        roomArchiveId: String,
        callback: NECallback<List<NERoomRecord>>?
    ) {
        // Keeps code, requestId, msg, ts and cost from the repository result and narrows data to
        // its record list; a null data gives a null list.
        launch(callback) {
            roomRepository.getRoomCloudRecordList(roomArchiveId).let {
                NEResult(it.code, it.requestId, it.msg, it.ts, it.data?.recordList, it.cost)
            }
        }
    }

    override fun fetchChatroomHistoryMessages(
        roomArchiveId: String,
        options: NERoomHistoryMessageSearchOption,
        callback: NECallback<List<NERoomChatMessage>>?
    ) {
        RoomLog.api(
            TAG,
            "fetchChatroomHistoryMessages roomArchiveId = $roomArchiveId, options = $options"
        )
        launch(callback) {
            val result = mutableListOf<NERoomChatMessage>()
            // Only BACKWARD order sets the last flag to true; every other order passes false.
            roomRepository.fetchChatroomHistoryMessages(
                roomArchiveId,
                options.limit,
                options.startTime,
                options.order == NEMessageSearchOrder.BACKWARD
            ).let {
                // Records that convert to null, meaning types other than text, image or file, are
                // skipped, so the list can be shorter than the server page; with no data the
                // result is an empty list.
                it.data?.msgs?.forEach { msg ->
                    val message = convertToNERoomChatMessage(msg, options.chatroomType)
                    RoomLog.api(TAG, "fetchChatroomHistoryMessages data1 $message")
                    message?.let { chatMessage ->
                        result.add(chatMessage)
                    }
                }
                NEResult(it.code, it.requestId, it.msg, it.ts, result, it.cost)
            }
        }
    }

    override fun downloadAttachment(messageUuid: String, callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "Download attachment: messageUuid=$messageUuid")
        // Launched without the callback; the callback goes to the IM repository call, which
        // receives it directly.
        launch {
            RepositoryCenter.ofRepo(IMRepository::class.java).downloadAttachment(
                messageUuid, false, callback
            )
        }
    }

    override fun rejectInvite(roomUuid: String, callback: NECallback<Unit>?) {
        RoomLog.api(TAG, "rejectInvite roomUuid = $roomUuid")
        // Checks initialization inside the coroutine, then sends the rejection; the repository
        // result is the callback result.
        launch(callback) {
            ensureInitialized()
            inviteRepository.rejectInvite(roomUuid)
        }
    }

    /**
     * Picks the message class by the record's type value and fills it from sender nick, avatar,
     * msgid and send time; the record's from field is passed in the room uuid position.
     */
    private fun convertToNERoomChatMessage(
        message: Msg,
        roomType: NEChatroomType
    ): NERoomChatMessage? {
        val fromNick = message.fromNick
        val uuid = message.msgid
        var timestamp = message.sendtime
        val avatar = message.fromAvatar
        val roomUuid = message.from
        return when (message.type) {
            // A text record with no msg body gets an empty string as its text.
            MsgTypeEnum.text.value ->
                RoomTextMessages(
                    uuid,
                    roomUuid,
                    fromNick,
                    avatar,
                    null,
                    message.body.msg ?: "",
                    timestamp,
                    roomType
                )

            // Image records need url, size, w and h in the body, and the !! operators throw
            // NullPointerException if any is missing.
            MsgTypeEnum.image.value -> {
                RoomImageMessages(
                    uuid,
                    roomUuid,
                    fromNick,
                    avatar,
                    null,
                    timestamp,
                    message.body.name,
                    null,
                    message.body.md5,
                    message.body.url!!,
                    message.body.size!!,
                    "",
                    "",
                    message.body.w!!,
                    message.body.h!!,
                    roomType
                )
            }

            // File records need url and size in the body, with the same !! requirement as images.
            MsgTypeEnum.file.value ->
                RoomFileMessages(
                    uuid,
                    roomUuid,
                    fromNick,
                    avatar,
                    null,
                    timestamp,
                    message.body.name,
                    null,
                    message.body.md5,
                    message.body.url!!,
                    message.body.size!!,
                    "",
                    "",
                    roomType
                )

            else -> null
        }
    }

    override fun createRoom(
        params: NECreateRoomParams,
        options: NECreateRoomOptions,
        callback: NECallback<Unit>?
    ) {
        RoomLog.api(TAG, "createRoom params = $params options = $options")
        val event = ApiEvent("createRoom").apply {
            addParam("params", params)
            addParam("options", options)
        }
        // The API event and the callback are passed together to ApiEventCallback, which wraps the
        // callback for this launch.
        launch(ApiEventCallback(RoomReporter, event, callback)) {
            // Interval event measuring the creation request, keyed by roomUuid and templateId;
            // roomArchiveId is added once the response arrives.
            val timeEvent = IntervalEvent("RoomKit_create_room").apply {
                addParam("roomUuid", params.roomUuid)
                addParam("templateId", params.templateId)
            }
            ensureInitialized()
            // The result is reported with its roomArchiveId, then mapped to Unit so callers get
            // only success or failure. A room with seat params then gets that many seats.
            val seats = params.seatInitParams
            roomRepository.createRoom(params, options)
                .also {
                    timeEvent.addParam("roomArchiveId", it.data?.roomArchiveId).setResult(it)
                    RoomReporter.reportEvent(timeEvent)
                }
                .map { }
                .let {
                    // If creation fails, that failure is returned and no seats are created; if it
                    // succeeds with seatCount 8, the result of createSeats for 8 becomes the final
                    // result.
                    if (seats == null || !it.isSuccess) it
                    else seatRepository.createSeats(params.roomUuid, seats.seatCount)
                }
        }
    }

    override fun joinRoom(
        params: NEJoinRoomParams,
        options: NEJoinRoomOptions,
        callback: NECallback<NERoomContext>?
    ) {
        RoomLog.api(TAG, "joinRoom params = $params options = $options")
        // joinRoom only logs; all the join logic is in joinRoomInternal.
        joinRoomInternal(params, options, callback)
    }

    private fun joinRoomInternal(
        params: NEJoinRoomParams,
        options: NEJoinRoomOptions,
        callback: NECallback<NERoomContext>?
    ) {
        val event = ApiEvent("joinRoom").apply {
            addParam("params", params)
            addParam("options", options)
        }
        val roomUuid = params.roomUuid
        // Read before launching, so previous is the earlier join of this roomUuid, if any.
        val previous = joiningRoomJobs[roomUuid]
        val current = launch(callback) {
            // Initialization and argument checks run before waiting on the earlier join, so bad
            // arguments fail without queuing.
            ensureInitialized()

            checkJoinRoomArguments(params, options)

            // Job.join returns whether the earlier join succeeded, failed or was cancelled, so
            // this join continues after any of those outcomes.
            previous?.join()

            val timeOperation = IntervalEvent("RoomKit_join_room").apply {
                addParam("roomUuid", params.roomUuid)
            }

            val agentMode = params.agentMode
            val injectedAuthorization = params.injectedAuthorization

            // Provider for this join's repository calls. In agent mode it keeps the service's
            // appKey and authorization and appends agent user/token headers built from the
            // injected credentials. Otherwise the injected credentials replace it
            // entirely. Without injected credentials it falls back to the service's provider.
            val selfRoomAuthorizationProvider = injectedAuthorization?.let {
                if (agentMode) {
                    ValuedAuthorizationProvider(
                        authorizationProvider.appKey,
                        authorizationProvider.authorization +
                            UserTokenHeadersProvider.buildWith(
                                injectedAuthorization.user,
                                injectedAuthorization.token,
                                asAgent = true
                            )
                    )
                } else {
                    InjectedAuthorizationProvider(injectedAuthorization)
                }
            } ?: authorizationProvider

            // Provider handed to the room context: the injected credentials, plus the current SDK
            // user's authorization in agent mode; without injected credentials, the service
            // provider.
            val joinRoomAuthorization = injectedAuthorization?.let {
                InjectedAuthorizationProvider(
                    injectedAuthorization,
                    if (agentMode) {
                        SDKContext.current.currentUserAuthorization
                    } else {
                        null
                    }
                )
            } ?: authorizationProvider

            val repository = RepositoryCenter.ofRepo(
                RoomRepository::class.java,
                selfRoomAuthorizationProvider
            )

            // Only that exact role string takes the observer path; any other role, including null,
            // joins normally.
            val regularJoinRoom = !TextUtils.equals(params.role, "2E57BC78A5854B26AD3C")

            val joinRoomResult = if (regularJoinRoom) {
                joinRoomAsNormal(repository, params, options)
            } else {
                joinRoomAsObserver(repository, params, options)
            }

            // Reached only after the join request returns. This join's own entry is dropped whether
            // or not it succeeded; a later join's entry for the same roomUuid stays.
            joiningRoomJobs.remove(roomUuid, coroutineContext[Job])

            timeOperation.addParam(
                "roomArchiveId",
                joinRoomResult.data?.joinResult?.room?.roomArchiveId
            )

            // Agent mode attaches the injected user as authBaseUser; otherwise none is passed. The
            // context gets the per-join authorization and the current server config.
            joinRoomResult.map {
                val authBaseUser = if (agentMode) {
                    injectedAuthorization?.user
                } else {
                    null
                }
                val serverConfig = SDKContext.current.options.serverConfig
                RoomContextImpl(
                    authBaseUser,
                    joinRoomAuthorization,
                    params,
                    options,
                    serverConfig,
                    it.templateResult,
                    it.firstSnapshotResult,
                    it.joinResult
                ) {
                    // Removal action handed to the context; it scans roomUuid2Context with
                    // removeWhen and drops entries by value rather than by roomUuid key.
                    roomUuid2Context.removeWhen { _, value -> value == it }
                }.also {
                    // Stores the new context under this roomUuid, replacing any earlier one.
                    roomUuid2Context[roomUuid] = it
                }
            }
                .also {
                    // Both the timing event and the API event are reported with the same final
                    // result.
                    timeOperation.setResult(it)
                    RoomReporter.reportEvent(timeOperation)

                    event.setResult(it)
                    RoomReporter.reportEvent(event)
                }
        }
        // Assigned after launch returns, so the next join of this roomUuid and cancelJoinRoom both
        // target this job.
        joiningRoomJobs[roomUuid] = current
    }

    private fun checkJoinRoomArguments(params: NEJoinRoomParams, options: NEJoinRoomOptions) {
        // Agent mode builds both authorization providers from the injected credentials, so a join
        // in that mode without them is rejected with IllegalArgumentException before any request.
        if (params.agentMode && params.injectedAuthorization == null) {
            throw IllegalArgumentException("agent mode must set injectedAuthorization")
        }
    }

    private suspend fun joinRoomAsNormal(
        repository: RoomRepository,
        params: NEJoinRoomParams,
        options: NEJoinRoomOptions
    ): NEResult<JoinRoomResponse> {
        RoomLog.i(TAG, "join room as normal")
        // Invite joins use the invite endpoint; all other normal joins use joinRoomV2.
        val joinRoomResult = if (params.isInvite) {
            repository.joinRoomByInvite(params, options)
        } else {
            repository.joinRoomV2(params, options)
        }
        RoomLog.i(TAG, "join room result: ${joinRoomResult.toShortString()}")
        // Turns one join response into three parts: the template from room.config (which must be
        // non-null), a first snapshot built from the response sequence, room and members, and the
        // joined member with the room.
        return joinRoomResult.map {
            val templateResult = it.room.config!!
            val snapshotResult = RoomSnapshotResult(
                it.sequence,
                Snapshot(it.room, it.members)
            )
            val joinResult = JoinRoomResult(it.member, it.room)
            JoinRoomResponse(templateResult, snapshotResult, joinResult)
        }
    }

    private suspend fun joinRoomAsObserver(
        repository: RoomRepository,
        params: NEJoinRoomParams,
        options: NEJoinRoomOptions
    ): NEResult<JoinRoomResponse> {
        RoomLog.i(TAG, "join room as observer")
        // The template fetch and the observer join run at the same time inside coroutineScope, so
        // the block returns only after both finish, and an exception in one cancels the other.
        return coroutineScope {
            val asyncFetchRoomTemplate = async { repository.fetchRoomTemplate(params.roomUuid) }
            val asyncJoinRoom = async { repository.joinRoomAsObserver(params, options) }

            val fetchRoomTemplateResult = asyncFetchRoomTemplate.await()
            val joinRoomResult = asyncJoinRoom.await()

            RoomLog.i(
                TAG,
                "fetch template result: ${fetchRoomTemplateResult.toShortString()}"
            )
            RoomLog.i(TAG, "join room result: ${joinRoomResult.toShortString()}")

            // A failed template fetch decides the result even when the join succeeded; its code,
            // requestId, msg and ts are returned with no data.
            if (!fetchRoomTemplateResult.isSuccess) {
                return@coroutineScope NEResult<JoinRoomResponse>(
                    code = fetchRoomTemplateResult.code,
                    requestId = fetchRoomTemplateResult.requestId,
                    msg = fetchRoomTemplateResult.msg,
                    ts = fetchRoomTemplateResult.ts,
                    data = null
                )
            }

            // allow fetch first snapshot failed
            val firstSnapShotResult = if (joinRoomResult.isSuccess) {
                // The snapshot is fetched only after a successful join; if the fetch fails, the
                // snapshot is null and the join still succeeds.
                repository.fetchRoomSnapshot(params.roomUuid)
            } else {
                null
            }

            // Throws CancellationException if cancelJoinRoom cancelled this join during the
            // fetches, so no response is built.
            ensureActive()

            joinRoomResult.map {
                JoinRoomResponse(
                    fetchRoomTemplateResult.data!!,
                    firstSnapShotResult?.data,
                    it
                )
            }
        }
    }

    /**
     * Always reports and returns 0, whether or not a join was pending for roomUuid.
     */
    override fun cancelJoinRoom(roomUuid: String): Int {
        RoomLog.api(TAG, "cancelJoinRoom roomUuid = $roomUuid")
        val event = ApiEvent("cancelJoinRoom").apply {
            addParam("roomUuid", roomUuid)
        }
        // Taking the job out of the map first leaves nothing for the cancelled coroutine's own
        // remove(roomUuid, job) to match; a missing entry makes this a no-op.
        joiningRoomJobs.remove(roomUuid)?.cancel(
            CancellationException("the coroutines of joinRoom is canceled")
        )
        event.setResult(0)
        RoomReporter.reportEvent(event)
        return 0
    }

    override fun previewRoom(
        params: NEPreviewRoomParams,
        options: NEPreviewRoomOptions,
        callback: NECallback<NEPreviewRoomContext>?
    ) {
        RoomLog.api(TAG, "previewRoom params = $params options = $options")
        // Runs on the caller's thread with no coroutine; the initialization check comes before the
        // context is built.
        ensureInitialized()
        NEPreviewRoomContextImpl(
            params,
            options,
            SDKContext.current.options.serverConfig
        ).let {
            previewRoomContext = it
            // Code 0 with the new context is the only result this method delivers.
            callback?.onResult(0, "previewRoom success", it)
        }
    }

    companion object {
        private const val TAG = "RoomService"
    }
}
