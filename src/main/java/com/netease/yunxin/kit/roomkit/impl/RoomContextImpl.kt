/*
 * Holds the state of one joined room and carries out its operations. The constructor seeds
 * roomData from the join result, builds the feature controllers around it, and then starts
 * StartupCoroutine, which applies the first snapshot without notifying anyone and begins
 * collecting room events. Events come from RoomEventsRepository and go two ways: to the seat and
 * waiting room controllers through roomEventsFlow, and to handleRoomEvents. handleRoomEvents
 * applies sequenced events strictly in order and falls back to snapshotOrEvents after a gap, a
 * reconnect or a network return. API calls run through roomApi or launch with an ApiEventCallback.
 * shutdown ends everything once, whichever path reaches it first.
 */
package com.netease.yunxin.kit.roomkit.impl

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.corekit.report.IntervalEvent
import com.netease.yunxin.kit.roomkit.api.NEBaseController
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NEClientType
import com.netease.yunxin.kit.roomkit.api.NERoomAnnotationController
import com.netease.yunxin.kit.roomkit.api.NERoomAppInviteController
import com.netease.yunxin.kit.roomkit.api.NERoomChatController
import com.netease.yunxin.kit.roomkit.api.NERoomContext
import com.netease.yunxin.kit.roomkit.api.NERoomEndReason
import com.netease.yunxin.kit.roomkit.api.NERoomKit
import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomLiveController
import com.netease.yunxin.kit.roomkit.api.NERoomLiveState
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.api.NERoomRtcController
import com.netease.yunxin.kit.roomkit.api.NERoomRtcStatsListener
import com.netease.yunxin.kit.roomkit.api.NERoomSIPController
import com.netease.yunxin.kit.roomkit.api.NERoomWhiteboardController
import com.netease.yunxin.kit.roomkit.api.model.NERoomBlacklistMember
import com.netease.yunxin.kit.roomkit.api.model.NEServerConfig
import com.netease.yunxin.kit.roomkit.api.service.NEAuthService
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomOptions
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomParams
import com.netease.yunxin.kit.roomkit.api.service.NESeatController
import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomController
import com.netease.yunxin.kit.roomkit.impl.im.IMRepository
import com.netease.yunxin.kit.roomkit.impl.model.JoinRoomResult
import com.netease.yunxin.kit.roomkit.impl.model.LocalRoomMemberImpl
import com.netease.yunxin.kit.roomkit.impl.model.MemberMuteInfo
import com.netease.yunxin.kit.roomkit.impl.model.MemberStateInfo
import com.netease.yunxin.kit.roomkit.impl.model.MuteInfo
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.NEResultException
import com.netease.yunxin.kit.roomkit.impl.model.PropertyKeys
import com.netease.yunxin.kit.roomkit.impl.model.RoomAnnotationStateChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomAudioBanStateChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomBlacklistStateChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomChatBanStateChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomCloudRecordChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.RoomDetail
import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomEventsOrSnapshotResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomExtChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomInfoChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomLiveStateChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomLockStateChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomMaxMembersChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomMember
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberImpl
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberStatesHolder
import com.netease.yunxin.kit.roomkit.impl.model.RoomNameChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomProperties
import com.netease.yunxin.kit.roomkit.impl.model.RoomPropertyChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomRemainingSecondsRenew
import com.netease.yunxin.kit.roomkit.impl.model.RoomRole
import com.netease.yunxin.kit.roomkit.impl.model.RoomSnapshotResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomStatesHolder
import com.netease.yunxin.kit.roomkit.impl.model.RoomTemplateResult
import com.netease.yunxin.kit.roomkit.impl.model.RoomVideoBanStateChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomWaitingRoomStateChange
import com.netease.yunxin.kit.roomkit.impl.model.RoomWhiteboardStateChange
import com.netease.yunxin.kit.roomkit.impl.model.RtcInOutStateChange
import com.netease.yunxin.kit.roomkit.impl.model.SequenceRoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.Snapshot
import com.netease.yunxin.kit.roomkit.impl.model.WaitingRoomProperty
import com.netease.yunxin.kit.roomkit.impl.model.map
import com.netease.yunxin.kit.roomkit.impl.repository.InviteRepository
import com.netease.yunxin.kit.roomkit.impl.repository.LiveRepository
import com.netease.yunxin.kit.roomkit.impl.repository.NimRepository
import com.netease.yunxin.kit.roomkit.impl.repository.RepositoryCenter
import com.netease.yunxin.kit.roomkit.impl.repository.RoomEventsRepository
import com.netease.yunxin.kit.roomkit.impl.repository.RoomRepository
import com.netease.yunxin.kit.roomkit.impl.repository.RtcRepository
import com.netease.yunxin.kit.roomkit.impl.repository.SeatRepository
import com.netease.yunxin.kit.roomkit.impl.repository.WaitingRoomRepository
import com.netease.yunxin.kit.roomkit.impl.rtc.RtcControllerImpl
import com.netease.yunxin.kit.roomkit.impl.seat.SeatControllerImpl
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.LocalAudioStatsEvent
import com.netease.yunxin.kit.roomkit.impl.utils.PropertyChangeListener
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.utils.RoomUtils
import com.netease.yunxin.kit.roomkit.impl.waitingroom.WaitingRoomControllerImpl
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * Guards code that must not run on an unsupported feature. An unsupported controller throws
 * NEResultException with code -1, and a supported one returns true, so the call can sit inside a
 * condition.
 */
internal fun NEBaseController.ensureSupportedOrThrow(): Boolean {
  if (!isSupported()) {
    throw NEResultException(-1, "Feature Unsupported")
  }
  return true
}

/**
 * Runs action only when the controller's feature is supported. Otherwise it reports code -1 to the
 * callback; with a null callback, an unsupported call does nothing at all.
 */
internal fun <T> NEBaseController.ensureSupportedThenRun(
    callback: NECallback<T>?,
    action: () -> Unit
) {
  if (isSupported()) {
    action()
  } else if (callback != null) {
    with(CallbackExt) { callback.onResult(-1, "Feature unsupported") }
  }
}

/**
 * Tags a reporting event with the room and RTC identity of this join, so the room-end and media
 * events of one session carry the same four keys.
 */
internal fun IntervalEvent.addCommonParams(joinInfo: JoinRoomResult) {
  this.addParam("roomUuid", joinInfo.room.roomUuid)
  this.addParam("roomArchiveId", joinInfo.room.roomArchiveId)
  this.addParam("channelId", joinInfo.room.rtcCid)
  this.addParam("rtcUid", joinInfo.member.rtcUid)
}

/**
 * The room a member joined: its state (roomData, kept up to date from the room's event sequence
 * and snapshots), its members, the room operations of NERoomContext and the controllers of its
 * features. Built by RoomServiceImpl when a join succeeds; [onShutdown] runs once the room ended
 * for this client.
 */
class RoomContextImpl internal constructor(
  private val agentUser: String?,
  private val authorizationProvider: AuthorizationProvider,
  internal val params: NEJoinRoomParams,
  private val options: NEJoinRoomOptions,
  private val serverConfig: NEServerConfig?,
  private val templateResult: RoomTemplateResult,
  private val firstSnapshotResult: RoomSnapshotResult?,
  private val joinResult: JoinRoomResult,
  private val onShutdown: (RoomContextImpl) -> Unit
) : CoroutineRunner(), NERoomContext {

  /** Runs the room's own jobs; cancelled when the room shuts down. */
  internal val lifecycleScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  /**
   * Holds the room listeners added by the app; shutdown tells them the room ended and then clears
   * the registry.
   */
  internal val roomListenerRegistry = ListenerRegistry<NERoomListener>()

  /**
   * Receives local audio stats from the RTC repository's stats observer, which is set in the
   * second init block and unset in shutdown.
   */
  private val rtcStatsListenerRegistry = ListenerRegistry<NERoomRtcStatsListener>()

  /**
   * Shared by every controller built here, so each API event carries this room's uuid and archive
   * id.
   */
  private val roomApiReporter = InRoomReporter(joinResult.room.roomUuid, joinResult.room.roomArchiveId)

  /**
   * Sends server requests for the room and its members; snapshotOrEvents also reads it, so it is
   * internal.
   */
  internal val roomRepository: RoomRepository =
    RepositoryCenter.ofRepo(RoomRepository::class.java, authorizationProvider)

  private val imRepository = RepositoryCenter.ofRepo(IMRepository::class.java)

  /**
   * Source of all room events; startListeningRoomEvents filters it down to this room.
   */
  private val roomEventsRepository = RepositoryCenter.ofRepo(RoomEventsRepository::class.java)

  private val supportedFeatures = templateResult.supportedFeatures

  /**
   * Roles defined by the template; roleOf looks names up here.
   */
  private val roles: Set<RoomRole> = templateResult.getRoles()

  /** The uuid the local member has in this room. */
  val localUserUuid: String = joinResult.member.userUuid

  /**
   * Built before any init block runs, because Kotlin runs property initializers and init blocks in
   * written order and the first init block already writes the local member into it.
   */
  internal val roomData: RoomData = createRoomData(joinResult.room)

  /** True once the room ended for this client; nothing is applied or sent afterwards. */
  @Volatile
  var closed: Boolean = false
    private set

  /** Whether the join used agent mode (an injected user acting through the current account). */
  val isAgentMode: Boolean
    get() = params.agentMode

  /** True while a role change into or out of the observer role is being made. */
  @Volatile
  var isChangingObserver: Boolean = false

  /** True while a snapshot fetch is running; sequenced events wait in the pending list then. */
  internal val isFetchingSnapshot = AtomicBoolean(false)

  /** Sequence number of the last room event applied. */
  @Volatile
  internal var currentSequence: Int = 0

  /** Sequenced events received ahead of their turn, by sequence number. */
  private val pendingEvents = TreeMap<Int, SequenceRoomEvent>()

  /**
   * Counts snapshot fetches per reason string, for logging only. It is guarded by locking the map
   * itself, not the context monitor.
   */
  private val fetchCounts = HashMap<String, Int>()

  /**
   * The running fetch, if any. fetchSnapshotThrottled starts a new one only when this one is no
   * longer active, and shutdown cancels it.
   */
  private var fetchSnapshotJob: Job? = null

  /**
   * The collection of room events; cancelling it in shutdown stops new events from reaching both
   * the handler and roomEventsFlow.
   */
  private var roomEventsJob: Job? = null

  /** Listener notifications are dropped while this is set (the first snapshot is applied). */
  @Volatile
  private var silent: Boolean = false

  /**
   * Last IM connection state given to setIMConnected.
   */
  @Volatile
  private var isIMConnected = true

  /**
   * Last RTC connection state reported by the RTC controller; a change back to true triggers a
   * snapshot fetch.
   */
  @Volatile
  private var isRTCConnected = true

  /** Time the local member entered the RTC channel, 0 while it is not in it. */
  @Volatile
  private var rtcStartTime: Long = 0

  /** Every event received for this room, in order; the seat and waiting room controllers follow it. */
  private val roomEventsFlow = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 256)

  /**
   * One listener shared by all members. addMemberToRoomData attaches it, and
   * removeMemberFromRoomData and shutdown detach it.
   */
  private val memberPropertyChangeListener = MemberPropertyChangeListener(this)

  /**
   * Turns roomData changes into queued listener notifications through onRoomInfoChanged.
   */
  private val roomInfoChangeListener = PropertyChangeListener<RoomInfoChangeEvent> {
    onRoomInfoChanged(it)
  }

  /**
   * Registered with the auth service by handleAuthEvents while the room is open, and removed at
   * shutdown.
   */
  private val authEventListener = AuthEventListener(this)

  /**
   * Registered on the IM repository by handleImEvents while the room is open, and removed at
   * shutdown.
   */
  private val imEventListener = ImEventListener(this)

  /**
   * Declared before the init blocks so it already exists when the startup coroutine applies the
   * first snapshot inside the constructor.
   */
  private val liveDispatcher = LiveEventsDispatcher()

  /**
   * Set only when registration succeeded, so unregistering only touches a callback the system
   * actually holds.
   */
  private var networkCallback: ConnectivityManager.NetworkCallback? = null

  /** The local member; also held in roomData.uid2members like every member. */
  @get:JvmName("getLocalMemberImpl")
  internal val localMember: LocalRoomMemberImpl
    get() = roomData.localMember

  /** All members but the local one, in join order. */
  @get:JvmName("getRemoteMemberList")
  internal val remoteMembers: List<RoomMemberImpl>
    get() = roomData.uid2members.values.filter { it.userUuid != localUserUuid }

  /**
   * Creates the local member first so the controllers built below find it in roomData; its RTC
   * in/out changes keep rtcStartTime current.
   */
  init {
    roomData.localMember = createLocalMember(joinResult.member)
    addMemberToRoomData(roomData.localMember)
    roomData.localMember.addPropertyChangeListener(PropertyChangeListener { evt ->
      if (evt is RtcInOutStateChange) {
        // Example: entering the channel stores the current wall-clock milliseconds, and leaving
        // resets the value to 0, which is what getRtcStartTime returns while the member is out.
        rtcStartTime = if (evt.isJoined) System.currentTimeMillis() else 0
      }
    })
    // From here on, every roomData change is routed to onRoomInfoChanged; shutdown detaches this
    // listener.
    roomData.addPropertyChangeListener(roomInfoChangeListener)
  }

  /**
   * Built after the local member exists. Its callbacks route connection changes to
   * setRTCConnected, sync errors to a snapshot fetch with trigger -3, and a lost channel to
   * onRtcDisconnect, which ends the room.
   */
  @get:JvmName("getRtcControllerImpl")
  internal val rtcController: RtcControllerImpl = RtcControllerImpl(
    agentUser,
    options,
    serverConfig?.rtcServerConfig,
    templateResult,
    joinResult,
    roomData,
    roomListenerRegistry,
    { connected -> setRTCConnected(connected) },
    roomRepository,
    RepositoryCenter.ofRepo(RtcRepository::class.java, authorizationProvider),
    { fetchSnapshotThrottled("syncStateError", -3) },
    { reason -> onRtcDisconnect(reason) },
    roomApiReporter
  )

  init {
    // The RTC controller started the room's engine; its local audio stats go to the stats listeners.
    rtcController.rtcRepository.setStatsObserver {
      // Each stats sample is wrapped in LocalAudioStatsEvent and passed to every registered stats
      // listener.
      rtcStatsListenerRegistry.notifyListeners(LocalAudioStatsEvent(it))
    }
  }

  /**
   * Runs its jobs in lifecycleScope, so they stop when the room shuts down.
   */
  @get:JvmName("getChatControllerImpl")
  internal val chatController: NERoomChatControllerImpl = NERoomChatControllerImpl(
    roomData,
    roomListenerRegistry,
    imRepository,
    RepositoryCenter.ofRepo(NimRepository::class.java, authorizationProvider),
    lifecycleScope,
    roomApiReporter,
    roomRepository
  )

  /**
   * Follows roomEventsFlow rather than the sequenced handler, so it sees every event of this room
   * in the order it was received.
   */
  private val seatController = SeatControllerImpl(
    roomData.roomUuid,
    roomData,
    lifecycleScope,
    RepositoryCenter.ofRepo(SeatRepository::class.java, authorizationProvider),
    roomEventsFlow,
    roomApiReporter
  )

  /**
   * Can end the room through WaitingRoomShutdownHandler, which calls shutdown with the reason it
   * is given.
   */
  @get:JvmName("getWaitingRoomControllerImpl")
  internal val waitingRoomController: WaitingRoomControllerImpl = WaitingRoomControllerImpl(
    roomData,
    supportedFeatures.waitingRoom,
    lifecycleScope,
    RepositoryCenter.ofRepo(WaitingRoomRepository::class.java, authorizationProvider),
    roomEventsFlow,
    roomApiReporter,
    WaitingRoomShutdownHandler(this)
  )

  /**
   * One invite repository shared by the SIP and app invite controllers.
   */
  private val inviteRepository =
    RepositoryCenter.ofRepo(InviteRepository::class.java, authorizationProvider)

  private val sipController = NERoomSIPControllerImpl(
    roomData, inviteRepository, supportedFeatures.sipInvite, roomApiReporter
  )

  private val appInviteController = NERoomAppInviteControllerImpl(
    roomData, inviteRepository, supportedFeatures.appInvite, roomApiReporter
  )

  /**
   * Gets the app key and the whiteboard server config, the same pair the whiteboard controller
   * below receives.
   */
  private val annotationController = NERoomAnnotationControllerImpl(
    authorizationProvider.appKey,
    serverConfig?.whiteboardServerConfig,
    roomData,
    roomListenerRegistry,
    roomApiReporter
  )

  private val whiteboardController = NERoomWhiteboardControllerImpl(
    authorizationProvider.appKey,
    serverConfig?.whiteboardServerConfig,
    roomData,
    roomRepository,
    roomListenerRegistry,
    roomApiReporter
  )

  private val liveController = NERoomLiveControllerImpl(
    roomData,
    RepositoryCenter.ofRepo(LiveRepository::class.java, authorizationProvider),
    supportedFeatures.live,
    roomApiReporter
  )

  /**
   * The controllers shutdown destroys, in this order. Each destroy runs in its own runCatching, so
   * one failure does not stop the rest from being destroyed.
   */
  private val destroyables: List<IDestroyable> = listOf(
    seatController,
    waitingRoomController,
    sipController,
    appInviteController,
    annotationController,
    whiteboardController,
    liveController,
    chatController,
    rtcController
  )

  /**
   * This is the last init block, so it runs only after every controller above exists. That matters
   * because the startup coroutine applies the first snapshot and starts event handling straight
   * away.
   */
  init {
    RoomLog.i(TAG, "room context created: $roomData")
    // Runs on this thread up to its first suspension, so the first snapshot is applied before
    // the context is handed out.
    lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) {
      // StartupCoroutine suspends at its delay, so its network, auth and IM registrations run
      // later, on Dispatchers.IO.
      StartupCoroutine(firstSnapshotResult, this@RoomContextImpl).run()
    }
  }

  // region NERoomContext

  override fun addRoomListener(listener: NERoomListener) {
    RoomLog.api(TAG, "addRoomListener: $listener")
    roomListenerRegistry.addListener(listener)
  }

  override fun removeRoomListener(listener: NERoomListener) {
    RoomLog.api(TAG, "removeRoomListener: $listener")
    roomListenerRegistry.removeListener(listener)
  }

  override fun addRtcStatsListener(listener: NERoomRtcStatsListener) {
    rtcStatsListenerRegistry.addListener(listener)
  }

  override fun removeRtcStatsListener(listener: NERoomRtcStatsListener) {
    rtcStatsListenerRegistry.removeListener(listener)
  }

  override fun getRoomUuid(): String = roomData.roomUuid

  override fun isRoomBlackListEnabled(): Boolean = roomData.isRoomBlacklistEnabled

  /**
   * A null or empty record id means no cloud recording is running.
   */
  override fun isCloudRecording(): Boolean = !roomData.cloudRecordId.isNullOrEmpty()

  override fun getAnnotationController(): NERoomAnnotationController = annotationController

  override fun isAnnotationEnabled(): Boolean = roomData.isAnnotationEnabled

  override fun getRoomName(): String = roomData.roomName

  /** Time the local member's RTC channel was joined, 0 while it is not. */
  override fun getRtcStartTime(): Long = rtcStartTime

  override fun getRoomExt(): String = roomData.roomExt ?: ""

  override fun getSipCid(): String = roomData.sip?.sipCid ?: ""

  /**
   * Hides the keys the SDK keeps for itself and unwraps each property to its plain string value.
   */
  override fun getRoomProperties(): Map<String, String> =
    roomData.propertyHolder.value
      .filterKeys { !PropertyKeys.internalUseRoomPropertyKeys.contains(it) }
      .mapValues { it.value.value }

  override fun getSipController(): NERoomSIPController = sipController

  override fun getWaitingRoomController(): NEWaitingRoomController = waitingRoomController

  override fun getAppInviteController(): NERoomAppInviteController = appInviteController

  override fun getWhiteboardController(): NERoomWhiteboardController? = whiteboardController

  override fun getRtcController(): NERoomRtcController = rtcController

  override fun getLiveController(): NERoomLiveController = liveController

  override fun getChatController(): NERoomChatController = chatController

  override fun getPassword(): String = roomData.password ?: ""

  override fun getMaxMembers(): Int = roomData.roomMaxMembers

  /**
   * Scans every member, the local one included, for an open SIP invite; the next method does the
   * same for app invites.
   */
  override fun getInSIPInvitingMembers(): List<NERoomMember> =
    roomData.uid2members.values.filter { it.isInSIPInviting }

  override fun getInAppInvitingMembers(): List<NERoomMember> =
    roomData.uid2members.values.filter { it.isInAppInviting }

  override fun getMember(uuid: String): NERoomMember? = roomData.uid2members[uuid]

  override fun getRemoteMembers(): List<NERoomMember> = remoteMembers

  override fun getLocalMember(): NERoomMember = localMember

  override fun isInWaitingRoom(): Boolean = localMember.isInWaitingRoom()

  override fun changeMyName(name: String, callback: NECallback<Unit>) {
    RoomLog.api(TAG, "changeMyName: name=$name")
    roomApi("changeMyName", callback, mapOf("name" to name)) {
      roomRepository.changeMemberInfo(roomData.roomUuid, localUserUuid, name = name)
    }
  }

  override fun changeMyExt(ext: String, callback: NECallback<Unit>) {
    RoomLog.api(TAG, "changeMyExt: ext=$ext")
    roomApi("changeMyExt", callback, mapOf("ext" to ext)) {
      roomRepository.changeMemberInfo(roomData.roomUuid, localUserUuid, ext = ext)
    }
  }

  override fun changeMemberRole(userUuid: String, role: String, callback: NECallback<Unit>) {
    RoomLog.api(TAG, "changeMemberRole: userUuid=$userUuid, role=$role")
    roomApi("changeMemberRole", callback, mapOf("userUuid" to userUuid, "role" to role)) {
      roomRepository.changeMemberInfo(roomData.roomUuid, userUuid, role = role)
    }
  }

  override fun changeRoomName(roomName: String, callback: NECallback<Unit>) {
    RoomLog.api(TAG, "changeRoomName: roomName=$roomName")
    roomApi("changeRoomName", callback, mapOf("roomName" to roomName)) {
      roomRepository.changeRoomName(roomData.roomUuid, roomName)
    }
  }

  override fun getRemainingSeconds(): Long = roomData.remainingSeconds

  /**
   * Ends the room for everyone. The room ends here once the server agrees, or at once when
   * [isForce] is set whatever the server answers.
   */
  override fun endRoom(isForce: Boolean, callback: NECallback<Unit>) {
    RoomLog.api(TAG, "endRoom: isForce=$isForce")
    val event = ApiEvent("endRoom").addParam("isForce", isForce)
    // shutdown runs inside the request coroutine, before the result is handed back to the
    // callback.
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      val result = roomRepository.endRoom(roomData.roomUuid)
      if (result.isSuccess || isForce) {
        shutdown(NERoomEndReason.CLOSE_BY_MEMBER)
      }
      // With isForce, the callback always sees code 0, even when the server refused; the request
      // id, message, timestamp and cost of the real answer are kept. Without it, the server's
      // result passes through unchanged.
      if (isForce) NEResult(0, result.requestId, result.msg, result.ts, Unit, result.cost) else result
    }
  }

  /**
   * Leaves the room: the server drops the local member, then the room ends here whatever the
   * server answered.
   */
  override fun leaveRoom(callback: NECallback<Unit>) {
    RoomLog.api(TAG, "leaveRoom")
    val event = ApiEvent("leaveRoom")
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      // Leaving a room that has already ended succeeds at once, with no server call.
      if (closed) {
        return@launch NEResult(0, data = Unit)
      }
      // The end report times the server leave step. The room still ends locally when that request
      // fails, and the callback still gets code 0.
      val timeEvent = IntervalEvent(Events.ROOM_END).apply {
        addCommonParams(joinResult)
        addParam(Events.PARAMS_REASON, NERoomEndReason.LEAVE_BY_SELF.camelCaseName)
      }
      timeEvent.beginStep(Events.ROOM_END_STEP_SERVER_LEAVE)
      val result = roomRepository.deleteMember(roomData.roomUuid, localUserUuid, false)
      timeEvent.currentStep()?.setResult(result)
      shutdown(NERoomEndReason.LEAVE_BY_SELF)
      timeEvent.reportWithResult(result)
      NEResult(0, result.requestId, result.msg, result.ts, Unit, result.cost)
    }
  }

  /**
   * A null mute state counts as not banned; the same holds for video and chat below.
   */
  override fun isRoomAudioBanned(): Boolean = roomData.roomAudioMute?.mute == true

  override fun isRoomVideoBanned(): Boolean = roomData.roomVideoMute?.mute == true

  override fun isRoomChatBanned(): Boolean = roomData.roomChatMute?.mute == true

  override fun banRoomChat(notifyExt: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "banRoomChat")
    roomApi("banRoomChat", callback) {
      // muteRoom takes its three booleans in chat, video, audio order; each ban method sets
      // exactly one of them and passes null for the other two.
      roomRepository.muteRoom(roomData.roomUuid, true, null, null, notifyExt)
    }
  }

  override fun banRoomVideo(notifyExt: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "banRoomVideo")
    roomApi("banRoomVideo", callback) {
      roomRepository.muteRoom(roomData.roomUuid, null, true, null, notifyExt)
    }
  }

  override fun banRoomAudio(notifyExt: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "banRoomAudio")
    roomApi("banRoomAudio", callback) {
      roomRepository.muteRoom(roomData.roomUuid, null, null, true, notifyExt)
    }
  }

  override fun unbanRoomChat(notifyExt: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "unbanRoomChat")
    roomApi("unbanRoomChat", callback) {
      // cancelMuteRoom uses the same chat, video, audio positions as muteRoom.
      roomRepository.cancelMuteRoom(roomData.roomUuid, true, null, null, notifyExt)
    }
  }

  override fun unbanRoomVideo(notifyExt: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "unbanRoomVideo")
    roomApi("unbanRoomVideo", callback) {
      roomRepository.cancelMuteRoom(roomData.roomUuid, null, true, null, notifyExt)
    }
  }

  override fun unbanRoomAudio(notifyExt: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "unbanRoomAudio")
    roomApi("unbanRoomAudio", callback) {
      roomRepository.cancelMuteRoom(roomData.roomUuid, null, null, true, notifyExt)
    }
  }

  override fun isRoomLocked(): Boolean = roomData.isLocked

  override fun getSeatController(): NESeatController = seatController

  override fun lockRoom(callback: NECallback<Unit>) {
    RoomLog.api(TAG, "lockRoom")
    roomApi("lockRoom", callback) {
      // Locking is stored as the LOCK room property with value "1"; unlockRoom writes "0".
      roomRepository.updateRoomProperty(roomData.roomUuid, PropertyKeys.LOCK, mapOf("value" to "1"))
    }
  }

  override fun unlockRoom(callback: NECallback<Unit>) {
    RoomLog.api(TAG, "unlockRoom")
    roomApi("unlockRoom", callback) {
      roomRepository.updateRoomProperty(roomData.roomUuid, PropertyKeys.LOCK, mapOf("value" to "0"))
    }
  }

  override fun removeFromBlacklist(userUuid: String, notifyExt: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "removeFromBlacklist: userUuid=$userUuid")
    roomApi("removeFromBlacklist", callback, mapOf("userUuid" to userUuid)) {
      roomRepository.removeFromBlacklist(roomData.roomUuid, userUuid, notifyExt)
    }
  }

  override fun addToBlacklist(userUuid: String, notifyExt: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "addToBlacklist: userUuid=$userUuid")
    roomApi("addToBlacklist", callback, mapOf("userUuid" to userUuid)) {
      roomRepository.addToBlacklist(roomData.roomUuid, userUuid, notifyExt)
    }
  }

  override fun getBlacklist(
    pageNum: Int,
    pageSize: Int,
    callback: NECallback<List<NERoomBlacklistMember>>
  ) {
    RoomLog.api(TAG, "getBlacklist: pageNum=$pageNum, pageSize=$pageSize")
    val event = ApiEvent("getBlacklist").addParam("pageNum", pageNum).addParam("pageSize", pageSize)
    launch(ApiEventCallback(roomApiReporter, event, callback)) {
      // A page with no blacklist field becomes an empty list rather than null.
      roomRepository.getBlacklist(roomData.roomUuid, pageNum, pageSize)
        .map { it.blacklist.orEmpty() }
    }
  }

  override fun enableRoomBlacklist(enable: Boolean, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "enableRoomBlacklist: enable=$enable")
    roomApi("enableRoomBlacklist", callback, mapOf("enable" to enable)) {
      roomRepository.enableRoomBlacklist(roomData.roomUuid, enable)
    }
  }

  /**
   * Joins the room again after the waiting room admitted the local member, and takes the room
   * state of that join; fails, changing nothing, while the server keeps the member waiting.
   */
  override fun rejoinAfterAdmittedToRoom(callback: NECallback<Unit>) {
    RoomLog.api(TAG, "rejoinAfterAdmittedToRoom")
    roomApi("rejoinAfterAdmittedToRoom", callback) {
      // A second full join using the same params and options as the first one.
      val joined = roomRepository.joinRoomV2(params, options)
      // The server can still keep the member waiting. In that case the room state is left
      // untouched and the callback gets -1.
      if (joined.data?.member?.inWaitingRoom == true) {
        return@roomApi NEResult(-1, msg = "Still in the waiting room")
      }
      joined.map {
        // The join's sequence, room and members replace the current room state as a snapshot, and
        // listeners are notified of the differences; currentSequence jumps to the join's sequence.
        updateRoomData(RoomSnapshotResult(it.sequence, Snapshot(it.room, it.members)))
        localMember.updateMyWaitingRoomState(3, -1)
      }
    }
  }

  override fun kickMemberOut(userUuid: String, toBlacklist: Boolean, callback: NECallback<Unit>) {
    RoomLog.api(TAG, "kickMemberOut: userUuid=$userUuid, toBlacklist=$toBlacklist")
    roomApi("kickMemberOut", callback, mapOf("userUuid" to userUuid, "toBlacklist" to toBlacklist)) {
      // The same server call leaveRoom uses for the local member, here with the blacklist flag
      // passed in by the caller.
      roomRepository.deleteMember(roomData.roomUuid, userUuid, toBlacklist)
    }
  }

  override fun handOverMyRole(userUuid: String, callback: NECallback<Unit>) {
    RoomLog.api(TAG, "handOverMyRole: userUuid=$userUuid")
    roomApi("handOverMyRole", callback, mapOf("userUuid" to userUuid)) {
      roomRepository.handOverMyRole(roomData.roomUuid, userUuid)
    }
  }

  override fun changeRoomExt(roomExt: String, callback: NECallback<Unit>) {
    RoomLog.api(TAG, "changeRoomExt: roomExt=$roomExt")
    roomApi("changeRoomExt", callback) {
      roomRepository.changeRoomExt(roomData.roomUuid, roomExt)
    }
  }

  override fun updateRoomProperty(
    key: String,
    value: String,
    associatedUserUuid: String?,
    callback: NECallback<Unit>
  ) {
    RoomLog.api(TAG, "updateRoomProperty: key=$key, value=$value, associated=$associatedUserUuid")
    roomApi("updateRoomProperty", callback, mapOf("key" to key, "value" to value)) {
      roomRepository.updateRoomProperty(
        roomData.roomUuid, key, mapOf("value" to value), associatedUserUuid
      )
    }
  }

  override fun deleteRoomProperty(key: String, callback: NECallback<Unit>) {
    RoomLog.api(TAG, "deleteRoomProperty: key=$key")
    roomApi("deleteRoomProperty", callback, mapOf("key" to key)) {
      roomRepository.deleteRoomProperty(roomData.roomUuid, key)
    }
  }

  override fun updateMemberProperty(
    userUuid: String,
    key: String,
    value: String,
    callback: NECallback<Unit>
  ) {
    RoomLog.api(TAG, "updateMemberProperty: userUuid=$userUuid, key=$key, value=$value")
    roomApi("updateMemberProperty", callback, mapOf("userUuid" to userUuid, "key" to key)) {
      roomRepository.updateMemberProperty(roomData.roomUuid, userUuid, key, mapOf("value" to value))
    }
  }

  override fun deleteMemberProperty(userUuid: String, key: String, callback: NECallback<Unit>) {
    RoomLog.api(TAG, "deleteMemberProperty: userUuid=$userUuid, key=$key")
    roomApi("deleteMemberProperty", callback, mapOf("userUuid" to userUuid, "key" to key)) {
      roomRepository.deleteMemberProperty(roomData.roomUuid, userUuid, key)
    }
  }

  override fun changeMembersRole(userRoleMap: Map<String, String>, callback: NECallback<Unit>) {
    RoomLog.api(TAG, "changeMembersRole: $userRoleMap")
    roomApi("changeMembersRole", callback, mapOf("userRoleMap" to userRoleMap)) {
      roomRepository.changeMembersRole(roomData.roomUuid, userRoleMap)
    }
  }

  override fun changeMemberName(userUuid: String, name: String, callback: NECallback<Unit>) {
    RoomLog.api(TAG, "changeMemberName: userUuid=$userUuid, name=$name")
    roomApi("changeMemberName", callback, mapOf("userUuid" to userUuid, "name" to name)) {
      roomRepository.changeMemberInfo(roomData.roomUuid, userUuid, name = name)
    }
  }

  /**
   * CLOUD_RECORD_START and CLOUD_RECORD_STOP are the state strings sent to the server.
   */
  override fun startCloudRecord(callback: NECallback<Unit>) {
    RoomLog.api(TAG, "startCloudRecord")
    roomApi("startCloudRecord", callback) {
      roomRepository.updateCloudRecordState(roomData.roomUuid, CLOUD_RECORD_START)
    }
  }

  override fun stopCloudRecord(callback: NECallback<Unit>) {
    RoomLog.api(TAG, "stopCloudRecord")
    roomApi("stopCloudRecord", callback) {
      roomRepository.updateCloudRecordState(roomData.roomUuid, CLOUD_RECORD_STOP)
    }
  }

  /**
   * Runs a room service request for API [api], reporting it and answering [callback]; fails with
   * -1 at once when the room already ended.
   */
  private fun <T> roomApi(
    api: String,
    callback: NECallback<T>?,
    params: Map<String, Any?> = emptyMap(),
    action: suspend () -> NEResult<T>
  ) {
    // The event and its callback are built before the closed check, so a call made on an ended
    // room is reported as well.
    val event = ApiEvent(api)
    // Example: changeMemberRole("u1", "host") reports params userUuid=u1 and role=host. Values are
    // added exactly as given, nulls included.
    params.forEach { (key, value) -> event.addParam(key, value) }
    val eventCallback = ApiEventCallback(roomApiReporter, event, callback)
    if (closed) {
      CallbackExt.onResult(eventCallback, -1, "Room already ended")
      return
    }
    launch(eventCallback) { action() }
  }

  // endregion

  // region members and listeners

  /**
   * Queues a notification of the room listeners; it runs on the main thread after the change that
   * caused it is applied, in the order queued.
   */
  internal fun notifyListenersDelay(action: (NERoomListener) -> Unit) {
    // silent is read at queueing time, so changes made while a silent snapshot is applied never
    // produce a notification, even though queued work runs later.
    if (silent) {
      return
    }
    postLaunch {
      roomListenerRegistry.notifyListeners(action)
    }
  }

  /** Reports a change of the local member's audio or video on/off state. */
  internal fun reportAVStateChanged(type: String, isMute: Boolean) {
    // Reported at once with result 0; the type and mute flag come from the caller.
    IntervalEvent(Events.AV_STATE_CHANGED).apply {
      addCommonParams(joinResult)
      addParam(Events.PARAMS_TYPE, type)
      addParam(Events.PARAMS_MUTE, isMute)
    }.reportWithResult(0, null)
  }

  /**
   * Applies the permissions of [member]'s new role when it is the local member: the RTC streams it
   * may publish and its chatroom tags.
   */
  internal fun handleLocalMemberPermissions(member: NERoomMember) {
    // Role changes of other members need nothing here.
    if (member.uuid != localUserUuid) {
      return
    }
    rtcController.onMemberRoleChanged(member)
    // Chatroom tags are only updated when the chat feature is supported and the room has a
    // chatroom id; the tags are derived from the new role's name.
    if (chatController.isSupported() && roomData.chatroomState?.chatroomId != null) {
      chatController.updateChatroomTags(
        RoomUtils.getChatroomTags(member.role.name),
        RoomUtils.getChatroomNotifyTags(),
        null
      )
    }
  }

  /**
   * A member's audio ([isAudio]) or video ban changed. When the local member got banned, its own
   * audio or video state is brought back in line with the server's.
   */
  internal fun handleMediaBanStateChangedEvent(
    isAudio: Boolean,
    banned: Boolean,
    member: RoomMemberImpl,
    operator: RoomMemberImpl?
  ) {
    RoomLog.i(
      TAG,
      "media ban changed: audio=$isAudio, banned=$banned, member=${member.userUuid}, " +
        "operator=${operator?.userUuid}"
    )
    // Only a new ban on the local member needs action. A lifted ban, or a ban on another member,
    // is only logged.
    if (member.userUuid == localUserUuid && banned) {
      if (isAudio) {
        rtcController.syncLocalAudioMuteState()
      } else {
        rtcController.syncLocalVideoMuteState()
      }
    }
  }

  internal fun setIMConnected(connected: Boolean) {
    RoomLog.i(TAG, "IM connected: $connected")
    isIMConnected = connected
  }

  private fun setRTCConnected(connected: Boolean) {
    RoomLog.i(TAG, "RTC connected: $connected")
    isRTCConnected = connected
    // Only a reconnect fetches, and that fetch is skipped when one is already running.
    if (connected) {
      fetchSnapshotThrottled("rtcReconnected", -4)
    }
  }

  /** The RTC engine gave up the channel; the room ends for this client. */
  private fun onRtcDisconnect(reason: Int) {
    RoomLog.e(TAG, "RTC disconnected: reason=$reason")
    // The room ends through the same shutdown path as every other end reason.
    shutdown(NERoomEndReason.END_OF_RTC)
  }

  /**
   * Compares the role this client joined with, taken from the join params, not the member's
   * current role.
   */
  internal fun isSelfObserver(): Boolean = params.role == OBSERVER_ROLE

  internal fun addMemberToRoomData(member: RoomMemberImpl) {
    // Keyed by user uuid, so adding a member whose uuid is already known replaces the entry.
    roomData.uid2members[member.userUuid] = member
    // Members without an RTC uid are kept out of the RTC index.
    if (member.rtcUid.isNotEmpty()) {
      roomData.rtcId2members[member.rtcUid] = member
      // If this RTC uid is waiting in pendingJoinedRtcIds, it is taken out and the member is
      // marked as already in the channel on the client side.
      if (roomData.pendingJoinedRtcIds.remove(member.rtcUid)) {
        member.isInRtcChannelOnClientSide = true
      }
    }
    member.addPropertyChangeListener(memberPropertyChangeListener)
  }

  internal fun removeMemberFromRoomData(userUuid: String): RoomMemberImpl? {
    // An unknown uuid returns null and changes nothing.
    val member = roomData.uid2members.remove(userUuid) ?: return null
    roomData.rtcId2members.remove(member.rtcUid)
    member.removePropertyChangeListener(memberPropertyChangeListener)
    return member
  }

  internal fun roleOf(name: String?): RoomRole {
    // An unknown name gets a new RoomRole carrying just that name; a null name gets one named by
    // an empty string.
    return roles.firstOrNull { it.name == name } ?: RoomRole(name.orEmpty())
  }

  /**
   * Missing max members, remaining seconds and event buffer values fall back to 0.
   */
  private fun createRoomData(room: RoomDetail): RoomData {
    return RoomData(
      room.roomArchiveId,
      room.roomUuid,
      room.roomName,
      room.maxMembers ?: 0,
      room.password,
      room.rtcCid,
      room.remainingSeconds ?: 0L,
      room.eventBuffMillis ?: 0L,
      room.properties,
      room.ext
    ).also {
      // Set here so members created from the join can tell who is sharing the whiteboard.
      it.whiteboardSharingUuid = room.properties.whiteboardSharingUuid?.value
    }
  }

  /**
   * Unlike createMember, this also carries the member's RTC key and token, whiteboard and
   * annotation auth, and the initial waiting room state.
   */
  private fun createLocalMember(member: RoomMember): LocalRoomMemberImpl {
    val mute = member.properties.mute
    return LocalRoomMemberImpl(
      member.userUuid,
      member.userName,
      member.userIcon,
      roleOf(member.getRole()),
      isAudioOn = member.getStreams().isAudioOn,
      isVideoOn = member.getStreams().isVideoOn,
      isInRtcChannelOnServerSide = member.properties.states?.isInRtcChannel == true,
      isInChatroom = member.properties.states?.isInChatroom == true,
      isSharingScreen = member.getStreams().isSubVideoOn,
      isSharingWhiteboard = roomData.whiteboardSharingUuid == member.userUuid,
      rtcUid = member.rtcUid,
      rtcKey = member.rtcKey,
      rtcToken = member.rtcToken,
      wbAuth = member.wbAuth,
      annotationAuth = member.annotationAuth,
      chatMute = mute?.chat.toMemberMuteInfo(mute?.notifyExt),
      audioMute = mute?.audio.toMemberMuteInfo(mute?.notifyExt),
      videoMute = mute?.video.toMemberMuteInfo(mute?.notifyExt),
      properties = member.properties.extraProperties,
      clientType = clientTypeOf(member.clientType),
      ext = member.ext,
      isInWaitingRoomInitial = member.inWaitingRoom
    ).also { initMemberStates(it, member) }
  }

  internal fun createMember(member: RoomMember): RoomMemberImpl {
    val mute = member.properties.mute
    return RoomMemberImpl(
      member.userUuid,
      member.rtcUid,
      member.userName,
      member.userIcon,
      roleOf(member.getRole()),
      isAudioOn = member.getStreams().isAudioOn,
      isVideoOn = member.getStreams().isVideoOn,
      isInRtcChannelOnServerSide = member.properties.states?.isInRtcChannel == true,
      isInChatroom = member.properties.states?.isInChatroom == true,
      isSharingScreen = member.getStreams().isSubVideoOn,
      isSharingWhiteboard = roomData.whiteboardSharingUuid == member.userUuid,
      chatMute = mute?.chat.toMemberMuteInfo(mute?.notifyExt),
      audioMute = mute?.audio.toMemberMuteInfo(mute?.notifyExt),
      videoMute = mute?.video.toMemberMuteInfo(mute?.notifyExt),
      isInWaitingRoom = member.inWaitingRoom,
      properties = member.properties.extraProperties,
      clientType = clientTypeOf(member.clientType),
      ext = member.ext
    ).also { initMemberStates(it, member) }
  }

  /** States a member constructor takes no argument for. */
  private fun initMemberStates(member: RoomMemberImpl, source: RoomMember) {
    // Audio counts as connected unless the member property AUDIO_DISCONNECTED is exactly "1"; a
    // missing property means connected.
    member.isAudioConnected =
      source.properties.extraProperties?.get(PropertyKeys.AUDIO_DISCONNECTED)?.value != "1"
    // The last field of MemberStateInfo always starts as null, both here and in applyMemberStates.
    member.stateInfo = MemberStateInfo(
      source.isInSIPInviting,
      source.isInAppInviting,
      source.getInviteState(),
      null
    )
  }

  /** Writes the state [source] describes into [holder], firing change events for what differs. */
  internal fun applyMemberStates(holder: RoomMemberStatesHolder, source: RoomMember) {
    val mute = source.properties.mute
    val streams = source.getStreams()
    holder.name = source.userName
    holder.avatar = source.userIcon
    holder.role = roleOf(source.getRole())
    holder.ext = source.ext
    holder.isAudioOn = streams.isAudioOn
    holder.isVideoOn = streams.isVideoOn
    holder.isSharingScreen = streams.isSubVideoOn
    holder.isInRtcChannelOnServerSide = source.properties.states?.isInRtcChannel == true
    holder.isInChatroom = source.properties.states?.isInChatroom == true
    holder.chatMute = mute?.chat.toMemberMuteInfo(mute?.notifyExt)
    holder.audioMute = mute?.audio.toMemberMuteInfo(mute?.notifyExt)
    holder.videoMute = mute?.video.toMemberMuteInfo(mute?.notifyExt)
    // Uses reset rather than update, because the source describes the member's whole property set.
    holder.propertyHolder.reset(source.properties.extraProperties)
    holder.isAudioConnected =
      source.properties.extraProperties?.get(PropertyKeys.AUDIO_DISCONNECTED)?.value != "1"
    // Read from roomData, so the room part of a snapshot has to be applied before its members.
    holder.isSharingWhiteboard = roomData.whiteboardSharingUuid == source.userUuid
    holder.stateInfo = MemberStateInfo(
      source.isInSIPInviting,
      source.isInAppInviting,
      source.getInviteState(),
      null
    )
  }

  // endregion

  // region events and snapshots

  /** Starts receiving this room's events from the room events repository. */
  internal fun startListeningRoomEvents() {
    // The handler wraps handleRoomEvents, so an event that throws is logged and collection carries
    // on.
    val handler = RoomEventHandlerCoroutine(lifecycleScope, this)
    roomEventsJob = lifecycleScope.launch {
      // An event with no room uuid is taken by every room; any other event is taken only by the
      // room it names.
      roomEventsRepository.roomEvents
        .filter { it.roomUuid == null || it.roomUuid == roomData.roomUuid }
        .collect {
          // Emitted before handling, so the seat and waiting room controllers see every event,
          // including stale and out-of-order ones that handleRoomEvents drops or queues.
          roomEventsFlow.emit(it)
          // Handled under the context monitor, the same lock used by tryHandlePendingEvents,
          // replayRoomEvents and updateRoomData, so an event never interleaves with a snapshot
          // being applied.
          synchronized(this@RoomContextImpl) { handler.handle(it) }
        }
    }
  }

  /**
   * Takes one received room event: a sequenced event is applied in its turn (waiting while a
   * snapshot is fetched, and asking for one when events were missed); any other event at once.
   */
  internal fun handleRoomEvents(event: RoomEvent) {
    if (closed) {
      return
    }
    if (event !is SequenceRoomEvent) {
      // Unsequenced events skip ordering and go straight to the dispatcher.
      handleSingleRoomEvent(liveDispatcher, event)
      return
    }
    // Already covered by the current sequence or by a snapshot.
    if (event.sequence <= currentSequence) {
      RoomLog.i(TAG, "drop stale event: seq=${event.sequence}, current=$currentSequence")
      return
    }
    // Keyed by sequence, so a resent event replaces the copy already queued.
    pendingEvents[event.sequence] = event
    // While a fetch runs, events are only queued; they are not applied here.
    if (isFetchingSnapshot.get()) {
      return
    }
    tryHandlePendingEvents()
    // Example: with current 10 and only 12 queued, nothing applies, 12 stays queued, and a fetch
    // with trigger -1 asks for events from 11. Had 11 arrived instead, 11 and then a queued 12
    // would both apply and no fetch would start.
    if (pendingEvents.isNotEmpty()) {
      RoomLog.i(TAG, "event sequence gap: current=$currentSequence, next=${pendingEvents.firstKey()}")
      fetchSnapshotThrottled("sequenceGap", -1)
    }
  }

  /** Applies the pending events that follow the current sequence without a gap. */
  @Synchronized
  internal fun tryHandlePendingEvents() {
    // Drops queued events at or below the current sequence. Example: a snapshot moved current to
    // 15 while 12 to 16 waited; 12 to 15 are dropped and 16 applies next.
    pendingEvents.headMap(currentSequence, true).clear()
    while (pendingEvents.isNotEmpty() && pendingEvents.firstKey() == currentSequence + 1) {
      val event = pendingEvents.pollFirstEntry().value
      currentSequence = event.sequence
      handleSingleRoomEvent(liveDispatcher, event)
      // An applied event can end the room, and nothing after it is applied then.
      if (closed) {
        return
      }
    }
  }

  /** Applies events the server replayed instead of a snapshot, then takes their sequence. */
  @Synchronized
  internal fun replayRoomEvents(events: List<RoomEvent>, ts: Long?) {
    // Unsequenced events are always kept; sequenced ones only when they are above the current
    // sequence.
    val fresh = events.filter { it !is SequenceRoomEvent || it.sequence > currentSequence }
    ReplayRoomEventsAction(ts, fresh, this).invoke(liveDispatcher)
    // The sequence only moves forward. Example: with current 10 and replayed 9, 11 and 12, event 9
    // is dropped, 11 and 12 apply, and current becomes 12.
    fresh.filterIsInstance<SequenceRoomEvent>().maxOfOrNull { it.sequence }?.let {
      currentSequence = maxOf(currentSequence, it)
    }
  }

  /**
   * Makes the room state that of [snapshotResult]; with [notify] false (the first snapshot) no
   * listener hears of the changes.
   */
  @Synchronized
  internal fun updateRoomData(snapshotResult: RoomSnapshotResult, notify: Boolean = true) {
    RoomLog.i(TAG, "update room data: sequence=${snapshotResult.sequence}, notify=$notify")
    // Set inside the monitor and cleared in finally, so a failure while applying cannot leave
    // notifications switched off.
    silent = !notify
    try {
      // Taken first, so queued events up to this sequence are dropped by the next
      // tryHandlePendingEvents.
      currentSequence = snapshotResult.sequence
      val room = snapshotResult.snapshot.room
      roomData.updateRoomName(room.roomName)
      roomData.updateRoomExt(room.ext)
      room.maxMembers?.let { roomData.updateRoomMaxMembers(it) }
      // Values absent from the snapshot keep what the room had, except the password, which is
      // copied even when null.
      room.remainingSeconds?.let { roomData.remainingSeconds = it }
      roomData.password = room.password
      room.rtcCid?.let { roomData.rtcCid = it }
      // Applied as a full set, so sections missing from the snapshot are cleared.
      applyRoomProperties(room.properties, null, true)

      val members = snapshotResult.snapshot.members
      val uuids = members.map { it.userUuid }.toSet()
      // remoteMembers never holds the local member, so a snapshot can never remove it.
      val left = remoteMembers.filter { !uuids.contains(it.userUuid) }
      if (left.isNotEmpty()) {
        liveDispatcher.removeMembers(left.map { it.userUuid to it.rtcUid })
      }
      val joined = mutableListOf<RoomMemberImpl>()
      // Example: with A (local), B and C here and a snapshot of A, C and D, B is removed, A and C
      // are updated in place, and D is created and added. Listeners hear that B left and D joined,
      // unless notify is false.
      members.forEach {
        val existing = roomData.uid2members[it.userUuid]
        if (existing != null) {
          applyMemberStates(existing, it)
        } else {
          joined.add(createMember(it))
        }
      }
      if (joined.isNotEmpty()) {
        liveDispatcher.addMembers(joined)
      }
      // Runs after the member list is final, so the sharer is looked up among the members now
      // present.
      roomData.updateWhiteboardSharingMember()
    } finally {
      silent = false
    }
  }

  internal fun fetchSnapshot(reason: String) {
    // A null trigger reaches the server as 0; see snapshotOrEvents.
    fetchSnapshotThrottled(reason, null)
  }

  /**
   * Fetches the room snapshot (or the missed events) unless a fetch is running already; events
   * received meanwhile wait and are applied after it.
   */
  @Synchronized
  internal fun fetchSnapshotThrottled(reason: String, trigger: Int?) {
    // At most one fetch runs at a time. A second reason arriving meanwhile is only logged, and a
    // closed room fetches nothing.
    if (closed || fetchSnapshotJob?.isActive == true) {
      RoomLog.i(TAG, "skip fetch snapshot: reason=$reason")
      return
    }
    RoomLog.i(TAG, "fetch snapshot: reason=$reason, trigger=$trigger")
    // Set before the launch, so events arriving from now on are queued instead of applied.
    isFetchingSnapshot.set(true)
    fetchSnapshotJob = lifecycleScope.launch {
      try {
        fetchSnapshotWithRetry(this, reason, trigger)
      } finally {
        isFetchingSnapshot.set(false)
      }
    }
  }

  internal fun incrementFetchCount(reason: String) {
    val count = synchronized(fetchCounts) {
      (fetchCounts[reason] ?: 0).plus(1).also { fetchCounts[reason] = it }
    }
    RoomLog.i(TAG, "fetch snapshot #$count for $reason")
  }

  internal fun handleNetworkStatusEvents(register: Boolean) {
    // Without a context or a connectivity service there is nothing to register or unregister, and
    // the call returns quietly.
    val manager = runCatching {
      ContextRegistry.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }.getOrNull() ?: return
    if (register) {
      // Only a network that comes back after a loss triggers a fetch; the network present at
      // registration does not.
      val callback = object : ConnectivityManager.NetworkCallback() {
        // Kept per callback instance, so a new registration starts as if no loss had happened.
        private var lost = false

        override fun onLost(network: Network) {
          RoomLog.i(TAG, "network lost")
          lost = true
        }

        override fun onAvailable(network: Network) {
          RoomLog.i(TAG, "network available")
          if (lost) {
            // Cleared at once, so one recovery triggers one fetch however many onAvailable calls
            // follow.
            lost = false
            fetchSnapshotThrottled("network", -2)
          }
        }
      }
      // Registration can throw; the failure is logged and the room keeps working without
      // network-driven fetches.
      runCatching { manager.registerDefaultNetworkCallback(callback) }
        .onSuccess { networkCallback = callback }
        .onFailure { RoomLog.e(TAG, "register network callback failed: ${it.message}") }
    } else {
      // Errors from unregistering are ignored, and the field is cleared either way.
      networkCallback?.let { runCatching { manager.unregisterNetworkCallback(it) } }
      networkCallback = null
    }
  }

  internal fun handleAuthEvents(register: Boolean) {
    // Without an auth service, nothing is registered or removed.
    val authService = NERoomKit.instance.getService(NEAuthService::class.java) ?: return
    if (register) {
      authService.addAuthListener(authEventListener)
    } else {
      authService.removeAuthListener(authEventListener)
    }
  }

  internal fun handleImEvents(register: Boolean) {
    if (register) {
      imRepository.addAuthListener(imEventListener)
    } else {
      imRepository.removeAuthListener(imEventListener)
    }
  }

  // endregion

  /**
   * Ends the room for this client once: stops events and snapshots, releases every controller,
   * tells the room listeners why it ended and drops the room from the room service.
   */
  internal fun shutdown(reason: NERoomEndReason) {
    // Checked and set under the monitor, so among concurrent callers only the first goes on; every
    // later call returns at once.
    synchronized(this) {
      if (closed) {
        return
      }
      closed = true
    }
    RoomLog.i(TAG, "shutdown: reason=$reason")
    val event = IntervalEvent(Events.ROOM_END).apply {
      addCommonParams(joinResult)
      addParam(Events.PARAMS_REASON, reason.camelCaseName)
    }
    event.beginStep(Events.ROOM_END_STEP_CLEANUP)
    // Event sources stop first, so no event or snapshot changes the room while the controllers are
    // torn down. Cancelling is cooperative, so when shutdown runs inside one of these jobs the
    // rest of this method still runs.
    roomEventsJob?.cancel()
    fetchSnapshotJob?.cancel()
    handleNetworkStatusEvents(false)
    handleAuthEvents(false)
    handleImEvents(false)
    // Detached from the room data and from every member, so no change after this point queues a
    // notification.
    roomData.removePropertyChangeListener(roomInfoChangeListener)
    roomData.uid2members.values.forEach {
      it.removePropertyChangeListener(memberPropertyChangeListener)
    }
    rtcController.rtcRepository.setStatsObserver(null)
    destroyables.forEach {
      runCatching { it.destroy() }.onFailure { e -> RoomLog.e(TAG, "destroy failed", e) }
    }
    // The room service learns of the end before the room listeners do, since their notice is only
    // queued.
    onShutdown(this)
    // Listeners are told first and then cleared. The scope is cancelled last, inside the same
    // queued block, which stops the controller jobs that share it.
    postLaunch {
      roomListenerRegistry.notifyListeners { it.onRoomEnded(reason) }
      roomListenerRegistry.clear()
      rtcStatsListenerRegistry.clear()
      lifecycleScope.cancel()
    }
    // Reported with result 0 whatever the reason.
    event.reportWithResult(0, null)
  }

  /**
   * Applies room properties: the whole set when [full] (a snapshot), else only the sections and
   * keys present (an update event). [operator] made the change, when known.
   */
  internal fun applyRoomProperties(properties: RoomProperties, operator: String?, full: Boolean) {
    // Room-wide states are written through the dispatcher's editor, which is roomData itself.
    val states: RoomStatesHolder = liveDispatcher.getRoomStatesEditor()
    // Example: an update carrying only mute changes the ban state and nothing else, while a
    // snapshot writes every section and clears those it lacks.
    if (full || properties.live != null) {
      states.liveState = properties.live
    }
    if (full || properties.waitingRoom != null) {
      // A missing waiting room section means the waiting room is off.
      states.waitingRoomState = properties.waitingRoom ?: WaitingRoomProperty(false)
    }
    if (full || properties.mute != null) {
      // The second argument is true only for update events.
      states.updateRoomBanState(properties.mute, !full)
    }
    if (full || properties.record != null) {
      states.updateRecordId(properties.record?.recordId, operator)
    }
    if (full || properties.whiteboardSharingUuid != null) {
      states.updateWhiteboardSharingInfo(properties.whiteboardSharingUuid?.value, operator)
      states.updateWhiteboardSharingMember()
    }
    if (full || properties.roomSeat != null) {
      roomData.seatState = properties.roomSeat
    }
    if (full || properties.sip != null) {
      roomData.sip = properties.sip
    }
    if (full || properties.roomProfile != null) {
      roomData.roomProfileState = properties.roomProfile
    }
    if (full || properties.chatroom != null) {
      roomData.chatroomState = properties.chatroom
    }
    if (full || properties.whiteboard != null) {
      roomData.whiteboardChannelName = properties.whiteboard?.channelName
    }
    if (full || properties.annotation != null) {
      roomData.annotationChannelName = properties.annotation?.channelName
    }
    val extra = properties.extraProperties
    val annotationState = extra[PropertyKeys.ANNOTATION_STATE]
    // The annotation flag is on only when its extra property is exactly "1", so a snapshot without
    // that property turns annotation off.
    if (annotationState != null || full) {
      states.updateAnnotationInfo(annotationState?.value == "1", operator)
    }
    // A snapshot replaces all extra properties; an update merges in its keys, and an empty update
    // leaves them alone.
    if (full) {
      states.propertyHolder.reset(extra)
    } else if (extra.isNotEmpty()) {
      states.propertyHolder.update(extra)
    }
  }

  /** Removes the room properties named in [properties] (a delete event). */
  internal fun deleteRoomProperties(properties: RoomProperties, operator: String?) {
    // Only the sections named in the delete event are reset; every other section keeps its value.
    val states: RoomStatesHolder = liveDispatcher.getRoomStatesEditor()
    if (properties.live != null) {
      states.liveState = null
    }
    if (properties.record != null) {
      states.updateRecordId(null, operator)
    }
    if (properties.whiteboardSharingUuid != null) {
      states.updateWhiteboardSharingInfo(null, operator)
      states.updateWhiteboardSharingMember()
    }
    if (properties.waitingRoom != null) {
      // A deleted waiting room section turns the waiting room off rather than leaving the state
      // null.
      states.waitingRoomState = WaitingRoomProperty(false)
    }
    val keys = properties.extraProperties.keys
    if (keys.contains(PropertyKeys.ANNOTATION_STATE)) {
      states.updateAnnotationInfo(false, operator)
    }
    if (keys.isNotEmpty()) {
      states.propertyHolder.delete(keys)
    }
  }

  private fun onRoomInfoChanged(evt: RoomInfoChangeEvent) {
    RoomLog.i(TAG, "room info change: $evt")
    // Every branch except the whiteboard and waiting room ones queues a notification, so those
    // notifications are dropped while silent is set.
    when (evt) {
      is RoomNameChange -> notifyListenersDelay(RoomNameChangedAction(evt))
      is RoomRemainingSecondsRenew -> notifyListenersDelay(RoomRemainingSecondsAction(evt))
      is RoomChatBanStateChange -> notifyListenersDelay(RoomChatBanAction(evt, this))
      is RoomAudioBanStateChange -> notifyListenersDelay(
        RoomAudioBanAction(evt, roomData.getMember(evt.newValue?.operatorUserUuid ?: ""))
      )
      is RoomVideoBanStateChange -> notifyListenersDelay(
        RoomVideoBanAction(evt, roomData.getMember(evt.newValue?.operatorUserUuid ?: ""))
      )
      is RoomCloudRecordChange -> notifyListenersDelay(RoomCloudRecordAction(this, evt))
      is RoomAnnotationStateChange -> notifyListenersDelay(RoomAnnotationEnableAction(evt, this))
      is RoomMaxMembersChange -> evt.newValue?.let { max ->
        notifyListenersDelay { it.onRoomMaxMembersChanged(max) }
      }
      is RoomExtChange -> notifyListenersDelay { it.onRoomExtChanged(evt.newValue) }
      is RoomLockStateChange -> notifyListenersDelay { it.onRoomLockStateChanged(evt.newValue) }
      is RoomBlacklistStateChange -> notifyListenersDelay {
        it.onRoomBlacklistStateChanged(evt.newValue)
      }
      is RoomLiveStateChange -> {
        // A missing or unknown live state value is reported as IDLE.
        val state = NERoomLiveState.values().firstOrNull { it.value == evt.newValue?.state }
          ?: NERoomLiveState.IDLE
        notifyListenersDelay { it.onRoomLiveStateChanged(state) }
      }
      is RoomPropertyChange -> {
        // Added and updated properties go out in one change notice and deletions in another; a key
        // present in both added and updated takes the updated value.
        val changed = (evt.detail.added + evt.detail.updated).values.associate { it.name to it.value }
        val deleted = evt.detail.removed.values.associate { it.name to it.value }
        if (changed.isNotEmpty()) {
          notifyListenersDelay { it.onRoomPropertiesChanged(changed) }
        }
        if (deleted.isNotEmpty()) {
          notifyListenersDelay { it.onRoomPropertiesDeleted(deleted) }
        }
      }
      is RoomWhiteboardStateChange -> {
        // The previous and the new sharer get the same operator record; only their sharing flags
        // differ.
        val operator = roomData.whiteboardStateOperator
        evt.oldValue?.let {
          it.whiteboardShareStateOperatorRecord.operator = operator
          it.isSharingWhiteboard = false
        }
        evt.newValue?.let {
          it.whiteboardShareStateOperatorRecord.operator = operator
          it.isSharingWhiteboard = true
        }
      }
      is RoomWaitingRoomStateChange -> waitingRoomController.updateWaitingRoomState(evt.newValue)
    }
  }

  /**
   * Applies events straight to the room data and its members; joins and leaves are told to the
   * room listeners.
   */
  private inner class LiveEventsDispatcher : EventsDispatcher() {

    /**
     * Room-wide writes go straight to roomData.
     */
    override fun getRoomStatesEditor(): RoomStatesHolder = roomData

    /**
     * The rtcUid argument is not used, and a uuid not in the room throws IllegalStateException.
     */
    override fun getMemberStatesEditor(userUuid: String, rtcUid: String): RoomMemberStatesHolder {
      return roomData.uid2members[userUuid]
        ?: throw IllegalStateException("member $userUuid not in room")
    }

    override fun addMembers(members: List<RoomMemberImpl>) {
      // Members already in the room are skipped, so listeners hear only about members that are
      // actually new.
      val added = members.filter { !roomData.hasMember(it.userUuid) }
      added.forEach { addMemberToRoomData(it) }
      if (added.isNotEmpty()) {
        notifyListenersDelay(MemberJoinNotifier(added))
      }
    }

    override fun removeMembers(members: List<Pair<String, String>>) {
      // The local member is never removed this way and unknown uuids are skipped; only members
      // actually removed reach the listeners, and the rtcUid half of each pair is ignored.
      val removed = members.mapNotNull { (userUuid, _) ->
        if (userUuid == localUserUuid) null else removeMemberFromRoomData(userUuid)
      }
      if (removed.isNotEmpty()) {
        notifyListenersDelay { it.onMemberLeaveRoom(removed) }
      }
    }
  }

  companion object {
    private const val TAG = "RoomContext"

    /** The role an observer joins with (see RoomServiceImpl). */
    internal const val OBSERVER_ROLE = "2E57BC78A5854B26AD3C"

    internal const val CLOUD_RECORD_START = "start"
    internal const val CLOUD_RECORD_STOP = "stop"
  }
}

/** Fetches the missed events or, when the server has them no more, the room snapshot. */
internal suspend fun snapshotOrEvents(
  roomContext: RoomContextImpl,
  trigger: Int?
): NEResult<RoomEventsOrSnapshotResult> {
  // Asks for everything after the current sequence. Example: with current 10 it asks from 11, and
  // a null trigger is sent as 0.
  return roomContext.roomRepository.fetchRoomSnapshotIncremental(
      roomContext.getRoomUuid(),
      roomContext.currentSequence + 1,
      trigger ?: 0
    )
}

/**
 * A null MuteInfo gives all-null fields; a MuteInfo's own notifyExt wins over the shared one
 * passed in.
 */
private fun MuteInfo?.toMemberMuteInfo(notifyExt: String?): MemberMuteInfo {
  return MemberMuteInfo(
    this?.mute,
    this?.expireTime,
    this?.duration,
    this?.operatorUserUuid,
    this?.modifyTime,
    this?.notifyExt ?: notifyExt
  )
}

/**
 * Matches enum names ignoring case; a null or unknown string gives UNKNOWN.
 */
private fun clientTypeOf(clientType: String?): NEClientType {
  return NEClientType.values().firstOrNull { it.name.equals(clientType, true) }
    ?: NEClientType.UNKNOWN
}
