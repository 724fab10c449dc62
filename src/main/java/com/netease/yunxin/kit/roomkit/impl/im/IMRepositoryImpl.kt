/*
 * Connects the room kit to the NetEase IM SDK. It initializes the IM client and logs it in, enters
 * and leaves chatrooms, and sends, fetches and deletes chatroom and peer-to-peer messages. It also
 * converts SDK message objects into the kit's own models. A successful login, on either the fresh
 * path or the reused-session path, calls setupObservers(true), which subscribes the SDK observer
 * fields; logout unsubscribes them, and those observers pass events on to listener registries or
 * to the single actions set by the observe methods. Shared state links the flows: uuid2Msg caches
 * SDK messages by uuid for later deletes and downloads, key2Uuid maps caller keys to sends still
 * in progress, joinedChatroomIds decides which chatroom events are delivered, and curStatus lets
 * joinChatroom wait for login.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.netease.nimlib.push.net.lbs.IPVersion
import com.netease.nimlib.push.packet.asymmetric.AsymmetricType
import com.netease.nimlib.push.packet.symmetry.SymmetryType
import com.netease.nimlib.sdk.AbortableFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.NimHandshakeType
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.ServerAddresses
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthProvider
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMemberUpdate
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment
import com.netease.nimlib.sdk.chatroom.model.ChatRoomRecallAttachment
import com.netease.nimlib.sdk.chatroom.model.ChatRoomTagsInfo
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.netease.nimlib.sdk.mixpush.MixPushConfig
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.NotificationType
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.AttachmentProgress
import com.netease.nimlib.sdk.msg.model.GetMessageDirectionEnum
import com.netease.nimlib.sdk.msg.model.GetMessagesDynamicallyParam
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.msg.model.SessionMsgDeleteOption
import com.netease.nimlib.sdk.nos.NosService
import com.netease.nimlib.sdk.nos.NosServiceObserve
import com.netease.nimlib.sdk.nos.model.NosTransferProgress
import com.netease.nimlib.sdk.passthrough.model.PassthroughNotifyData
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.common.utils.ifNotEmpty
import com.netease.yunxin.kit.common.utils.isMainProcess
import com.netease.yunxin.kit.common.utils.removeWhen
import com.netease.yunxin.kit.corekit.im.IMKitClient
import com.netease.yunxin.kit.corekit.im.login.LoginCallback
import com.netease.yunxin.kit.corekit.im.model.NEHistoryMessageSearchOption
import com.netease.yunxin.kit.corekit.im.model.NEHistoryMessageSearchOptionByTags
import com.netease.yunxin.kit.corekit.im.provider.ChatroomProvider
import com.netease.yunxin.kit.corekit.im.provider.MessageObserverProvider
import com.netease.yunxin.kit.corekit.im.provider.MessageProvider
import com.netease.yunxin.kit.corekit.im.provider.MiscProvider
import com.netease.yunxin.kit.corekit.model.ResultInfo
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NEErrorCode
import com.netease.yunxin.kit.roomkit.api.NERoomChatEventType
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage
import com.netease.yunxin.kit.roomkit.api.NERoomKitOptions
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType
import com.netease.yunxin.kit.roomkit.api.model.NEIMServerConfig
import com.netease.yunxin.kit.roomkit.api.model.NEMessageSearchOrder
import com.netease.yunxin.kit.roomkit.api.model.NERoomGetSessionMessagesHistoryParam
import com.netease.yunxin.kit.roomkit.api.model.NERoomIMAuthType
import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum
import com.netease.yunxin.kit.roomkit.api.service.NEFileTransferListener
import com.netease.yunxin.kit.roomkit.api.service.NERoomSessionMessage
import com.netease.yunxin.kit.roomkit.impl.CallbackExt.onResult
import com.netease.yunxin.kit.roomkit.impl.CallbackExt.successWith
import com.netease.yunxin.kit.roomkit.impl.NERoomChatControllerImpl
import com.netease.yunxin.kit.roomkit.impl.model.RoomCustomMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomFileMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomImageMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberObserverImpl
import com.netease.yunxin.kit.roomkit.impl.model.RoomNotificationMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomTextMessages
import com.netease.yunxin.kit.roomkit.impl.repository.DeviceId
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withTimeoutOrNull

internal class IMRepositoryImpl : IMRepository {

  /**
   * Single consumer of pass-through bodies. It is read each time an event arrives, so
   * observePassThroughData can replace or clear it at any time, and events that arrive while it is
   * null are dropped.
   */
  private var passThroughAction: ((m: String) -> Unit)? = null

  // 是否复用已有IM
  private var reuseIM: Boolean = false
  /**
   * Single consumer of incoming peer-to-peer custom messages, called once per session group by
   * sessionMessageObserver. While it is null, such messages are still cached in uuid2Msg but are
   * not delivered.
   */
  private var receiveSessionAction: ((m: List<IMCustomSessionMessage>) -> Unit)? = null

  /**
   * A plain HashSet, so adding the same listener twice keeps one entry and the notification order
   * is unspecified.
   */
  private val authListeners = HashSet<IMAuthListener>()
  /**
   * Both this value and imDynamicToken are read from roomKitOptions.extras inside initialize, and
   * only on the branch that configures the SDK itself. If the IM kit was already initialized, both
   * stay null and dynamic-token auth is never used.
   */
  private var authType: Int? = null
  private var imDynamicToken: String? = null
  /**
   * True only when the stored auth type equals the ordinal of NERoomIMAuthType.DYNAMIC and a
   * non-empty token was given. For example, the DYNAMIC ordinal with a null token yields false, so
   * both SDK setup and chatroom entry skip the dynamic provider.
   */
  private fun isImDynamicTokenAuthType(): Boolean {
    return authType != null &&
        authType == NERoomIMAuthType.DYNAMIC.ordinal &&
        !TextUtils.isEmpty(imDynamicToken)
  }

  /**
   * Null data and empty bodies are dropped before the action is consulted.
   */
  private val passThroughObserver = Observer<PassthroughNotifyData> { data ->
    data?.body?.takeIf { it.isNotEmpty() }?.let { passThroughAction?.invoke(it) }
  }

  /**
   * Receives every batch of incoming IM messages but keeps only peer-to-peer custom ones. Each
   * kept message is cached in uuid2Msg so that deleteSessionMessage can find it by uuid later.
   * takeIf turns an empty batch into null and skips the whole chain. Because the messages are
   * grouped by sessionId, the action runs once per peer: a batch A1, B1, A2 yields two calls, [A1,
   * A2] and then [B1].
   */
  private val sessionMessageObserver =
      Observer<List<IMMessage>> { list ->
        list
            .takeIf { it.isNotEmpty() }
            // 只处理点对点消息
            ?.filter { it.sessionType == SessionTypeEnum.P2P }
            // 只处理自定义消息
            ?.filter { it.msgType == MsgTypeEnum.custom }
            // 按照会话分组
            ?.groupBy { it.sessionId }
            // 转换成自定义消息列表
            ?.forEach { (_, l) ->
              val flatMap =
                  l.map {
                    uuid2Msg[it.uuid] = it
                    convertToIMCustomSessionMessage(it)
                  }
              receiveSessionAction?.invoke(flatMap)
            }
      }

  /**
   * Companion members are shared by every instance of this class, so hasInitialized is
   * process-wide, not per repository.
   */
  companion object {
    private const val TAG = "IMRepositoryImpl"

    // localExtension 中标记定向发送（有接收者列表）的消息
    private const val IS_RECEIVERS_MESSAGE = "isReceiversMessage"

    // remoteExtension 中接收者列表的 key，接收方按 toAccounts 解析
    private const val RECEIVER_LIST_KEY = NERoomChatControllerImpl.EXTENSION_KEY_TO_ACCOUNTS

    // 是否已初始化
    var hasInitialized = false

    /**
     * Read once, when the companion object is first accessed, and never refreshed.
     */
    internal val version = IMKitClient.getSDKVersion()
  }

  /**
   * Returns success at once if an earlier call recorded initialization. If the IM kit is not yet
   * initialized, it builds SDKOptions and configures the kit. In the main process it then starts
   * the SDK and reports success only when the main-process init-complete event arrives; other
   * processes report success right after configuration. If the kit was already initialized
   * elsewhere, it only sets hasInitialized. Every path ends in success on the callback.
   */
  override fun initialize(
      context: Context,
      roomKitOptions: NERoomKitOptions,
      serverConfig: NEIMServerConfig?,
      callback: NECallback<Unit>
  ) {
    if (hasInitialized) {
      callback.successWith(Unit)
      return
    }
    if (!IMKitClient.hasInit()) {
      val option =
          SDKOptions().apply {
            // A null serverConfig stays null here; otherwise normalizeToServerAddresses copies it
            // into the SDK's address type.
            sdkStorageRootPath = RoomLog.getNimSDKRootPath(context)
            this.serverConfig = serverConfig?.normalizeToServerAddresses()
            disableAwake = true
            appKey = roomKitOptions.appKey
            sessionReadAck = true
            // Serializes deviceId and appId as a JSON object. appKey here is the SDKOptions field
            // assigned just above, so this line must stay after that assignment or the tag would
            // carry the old value.
            loginCustomTag = Gson().toJson(mapOf("deviceId" to DeviceId.value, "appId" to appKey))
            // 配置混合推送
            roomKitOptions.mixPushConfig?.let {
              RoomLog.i(TAG, "mixPushConfig:${it}")
              // The kit's push configuration is passed to the SDK by converting it to JSON and
              // parsing that as a MixPushConfig.
              mixPushConfig = MixPushConfig.fromJson(it.toJson()) // 推送配置
            }
            // The extras are untyped, so the as? casts yield null for a missing key or a value of
            // another type. For example, an imAuthType stored as a Long becomes null and dynamic
            // auth stays off. The catch only logs, and anything assigned before the exception is
            // kept.
            try {
              authType = roomKitOptions.extras["imAuthType"] as? Int
              imDynamicToken = roomKitOptions.extras["imDynamicToken"] as? String
              if (isImDynamicTokenAuthType()) {
                // The provider ignores its argument and returns the current imDynamicToken each
                // time the SDK asks for it.
                authProvider = AuthProvider { _ -> imDynamicToken }
                RoomLog.i(TAG, "authProvider")
              }
            } catch (e: Exception) {
              RoomLog.e(TAG, "e:${e}")
            }
          }

      IMKitClient.config(context, null, option)

      // Only the main process calls initSDK and waits for the init result; other processes only
      // configure the kit.
      if (context.isMainProcess()) {
        IMKitClient.initSDK()
        IMKitClient.getSDKLifecycleObserver()
            .observeMainProcessInitCompleteResult(object : Observer<Boolean> {
              override fun onEvent(success: Boolean?) {
                // Success is reported whatever Boolean the event carries, and this path does not
                // set hasInitialized.
                callback.successWith(Unit)
              }
            }, true)
      } else {
        callback.successWith(Unit)
      }
    } else {
      // Only this branch sets the flag. The branches above leave it false, so the next initialize
      // call runs the hasInit() check again.
      hasInitialized = true
      callback.successWith(Unit)
    }
  }

  /**
   * Last online status seen by onlineStatusObserver, starting at INVALID. Because it is a
   * StateFlow it always holds its current value, so joinChatroom can wait for LOGINED or FORBIDDEN
   * without missing a change that has already happened. It changes only while observers are
   * registered, which is between a successful login and logout.
   */
  private val curStatus = MutableStateFlow(StatusCode.INVALID)

  /**
   * Every status is stored in curStatus, but only the listed statuses become auth events. Both
   * kick codes collapse to KICK_OUT, and any other status notifies nobody. Listeners are notified
   * over a copy of the set, so a listener that removes itself in its callback does not break the
   * iteration.
   */
  private val onlineStatusObserver =
      Observer<StatusCode> {
        RoomLog.i(TAG, "online status changed: $it")
        curStatus.value = it
        val event: IMAuthEvent? = when (it) {
          StatusCode.KICKOUT, StatusCode.KICK_BY_OTHER_CLIENT -> IMAuthEvent.KICK_OUT
          StatusCode.FORBIDDEN -> IMAuthEvent.FORBIDDEN
          StatusCode.UNLOGIN -> IMAuthEvent.LOGGED_OUT
          StatusCode.PWD_ERROR -> IMAuthEvent.ACCOUNT_TOKEN_ERROR
          StatusCode.LOGINED -> IMAuthEvent.LOGGED_IN
          StatusCode.NET_BROKEN -> IMAuthEvent.NET_BROKEN
          else -> null
        }
        event?.let { authEvent ->
          authListeners.toList().forEach { listener -> listener.onIMAuthEvent(authEvent) }
        }
      }

  override fun addAuthListener(listener: IMAuthListener) {
    authListeners.add(listener)
  }

  override fun removeAuthListener(listener: IMAuthListener) {
    authListeners.remove(listener)
  }

  override fun addChatroomMessageListener(listener: IMChatroomMessageListener) {
    chatroomMessageListeners.addListener(listener)
  }

  override fun removeChatroomMessageListener(listener: IMChatroomMessageListener) {
    chatroomMessageListeners.removeListener(listener)
  }

  /**
   * A static-token login passes a null auth type, so loginByAuthType always takes the default
   * login-info branch.
   */
  override fun login(
      account: String,
      imStaticToken: String,
      appKey: String,
      callback: NECallback<Unit>
  ) {
    loginByAuthType(account, imStaticToken, appKey, null, callback)
  }

  /**
   * Chooses between a fresh login and reusing an IM session the host app already holds. Both
   * success paths report success first and then register observers with setupObservers(true).
   * Failures report the SDK or reuse error and register nothing.
   */
  override fun loginByAuthType(
      account: String,
      imStaticToken: String,
      appKey: String,
      authType: String?,
      callback: NECallback<Unit>
  ) {
    // hasLogin() at call time decides the path. The stored flag later tells logout whether this
    // repository owns the IM session.
    reuseIM = IMKitClient.hasLogin()
    if (!reuseIM) {
      // Only the auth-type string "4" selects the dynamic login-info builder. Any other value,
      // including null, uses the default builder; the same token argument is passed either way.
      var loginInfo = if (authType == "4") {
        LoginInfo.LoginInfoBuilder.loginInfoDynamic(account, imStaticToken).withAppKey(appKey).build()
      } else {
        LoginInfo.LoginInfoBuilder.loginInfoDefault(account, imStaticToken).withAppKey(appKey).build()
      }
      RoomLog.i(TAG, "loginByAuthType,account:${account},authType:${authType}")
      loginInfo?.let {
        IMKitClient.loginIM(it, object : LoginCallback<LoginInfo> {
          override fun onSuccess(data: LoginInfo?) {
            callback.successWith(Unit)
            setupObservers(true)
          }

          override fun onError(errorCode: Int, errorMsg: String) {
            callback.onResult(errorCode, errorMsg)
          }
        })
      }
    } else {
      // Reuse needs the host session to be fully logged in and bound to the same account. Any
      // status other than LOGINED falls through to REUSE_IM_NOT_LOGIN, and a different account
      // gets REUSE_IM_ACCOUNT_NOT_MATCH without registering observers.
      if (IMKitClient.getStatus() == StatusCode.LOGINED) {
        if (account != IMKitClient.account()) {
          callback.onResult(NEErrorCode.REUSE_IM_ACCOUNT_NOT_MATCH, "reuse IM, but IM account not match")
        } else {
          callback.successWith(Unit)
          setupObservers(true)
        }
        return
      }
      callback.onResult(NEErrorCode.REUSE_IM_NOT_LOGIN, "reuse IM, but IM not login")
    }
  }

  /**
   * The IM client is logged out only if this repository did the login, so a reused host session
   * keeps running. Observers are unregistered in both cases, so this class stops receiving events
   * either way.
   */
  override fun logout() {
    if (!reuseIM) {
      IMKitClient.logoutIM(null)
    }
    setupObservers(false)
  }

  override fun observePassThroughData(action: ((String) -> Unit)?) {
    RoomLog.d(TAG, "set passThroughAction: $action")
    passThroughAction = action
  }

  override fun observeReceiveSessionData(action: ((List<IMCustomSessionMessage>) -> Unit)?) {
    RoomLog.d(TAG, "observeReceiveSessionData ")
    receiveSessionAction = action
  }

  /**
   * Keeps peer-to-peer recent-contact changes and notifies listeners once per contactId group with
   * that group's converted changes. A batch with two changes for contact A and one for contact B
   * yields two notifications.
   */
  private val recentContactMessageObserver =
      Observer<List<RecentContact>> {
        it
            // 只处理点对点消息
            .filter { it.sessionType == SessionTypeEnum.P2P }
            // 按照会话分组
            .groupBy { it.contactId }
            // 转换成自定义消息列表
            .map { (_, l) -> l.map { msg -> convertToIMCustomSessionChange(msg) } }
            // 回调给业务层
            .forEach { recentMessages ->
              recentContactMessageListeners.notifyListeners { it.onReceiveIMRecentSessionMessage(recentMessages) }
            }
      }

  // 当前正在监听会话消息的回调列表
  private val recentContactMessageListeners = ListenerRegistry<IMRecentSessionListener>()

  override fun addSessionChangeListener(listener: IMRecentSessionListener) {
    RoomLog.d(TAG, "addConversationChangeListener ")
    recentContactMessageListeners.addListener(listener)
  }

  override fun removeSessionChangeListener(listener: IMRecentSessionListener) {
    RoomLog.d(TAG, "removeConversationChangeListener ")
    recentContactMessageListeners.removeListener(listener)
  }

  /**
   * The message is converted before its uuid leaves uuid2Msg. Every deleted message is removed
   * from the cache, but only peer-to-peer deletions reach the listeners.
   */
  private val imMessageDeletedObserver =
      Observer<IMMessage> {
        val message = convertToIMCustomSessionMessage(it)
        uuid2Msg.remove(it.uuid)
        if (it.sessionType == SessionTypeEnum.P2P) {
          recentContactMessageDeletedListeners.notifyListeners { it.onDeleteSessionMessage(message) }
        }
      }

  private val recentContactMessageDeletedListeners = ListenerRegistry<IMDeletedSessionMessageListener>()

  override fun addSessionDeletedListener(listener: IMDeletedSessionMessageListener) {
    RoomLog.d(TAG, "addSessionDeletedListener ")
    recentContactMessageDeletedListeners.addListener(listener)
  }

  override fun removeSessionDeletedListener(listener: IMDeletedSessionMessageListener) {
    RoomLog.d(TAG, "removeSessionDeletedListener ")
    recentContactMessageDeletedListeners.removeListener(listener)
  }

  /**
   * For each peer-to-peer session whose history was cleared, cached messages of that session are
   * purged from uuid2Msg before listeners are told. After that, uuid lookups for that session find
   * nothing. The delete option and this repository are handed to AllSessionMessageDeletedAction.
   */
  private val imAllMessageDeletedObserver =
      Observer<List<SessionMsgDeleteOption>> {
        it
            // 只处理点对点消息
            .filter { it.sessionType == SessionTypeEnum.P2P }
            .forEach {
              uuid2Msg.removeWhen { _, msg -> msg.sessionId == it.sessionId }
              recentContactMessageAllDeletedListeners.notifyListeners(AllSessionMessageDeletedAction(it, this))
            }
      }

  private val recentContactMessageAllDeletedListeners = ListenerRegistry<IMAllDeletedSessionMessageListener>()

  override fun addSessionAllDeletedListener(listener: IMAllDeletedSessionMessageListener) {
    RoomLog.d(TAG, "addSessionAllDeletedListener ")
    recentContactMessageAllDeletedListeners.addListener(listener)
  }

  override fun removeSessionAllDeletedListener(listener: IMAllDeletedSessionMessageListener) {
    RoomLog.d(TAG, "removeSessionAllDeletedListener ")
    recentContactMessageAllDeletedListeners.removeListener(listener)
  }

  /**
   * A null ResultInfo counts as failure with code -1. Any session type other than P2P, null
   * included, reaches the SDK as SessionTypeEnum.None.
   */
  override suspend fun queryUnreadMessageList(
      sessionId: String?,
      sessionType: NERoomSessionTypeEnum?,
      callback: NECallback<List<NERoomSessionMessage>>?
  ) {
    RoomLog.d(TAG, "queryUnreadMessageList sessionId:${sessionId},sessionType:${sessionType}")
    val imSessionType = convertToSessionTypeEnum(sessionType)
    val result = MessageProvider.queryUnreadMessageList(sessionId, imSessionType)
    if (result?.success == true) {
      RoomLog.d(TAG, "queryUnreadMessageList onSuccess size = ${result.value?.size}")
      callback?.onResult(0, "Success", convertToNECustomSessionMessage(result.value))
    } else {
      RoomLog.d(TAG, "queryUnreadMessageList onFailed,msg:${result?.msg}")
      callback?.onResult(result?.msg?.code ?: -1, result?.msg?.message)
    }
  }

  /**
   * The SDK call is made without checking a result, and the callback always gets code 0.
   */
  override suspend fun clearUnreadCount(
      sessionId: String?,
      sessionType: NERoomSessionTypeEnum?,
      callback: NECallback<Unit>?
  ) {
    RoomLog.d(TAG, "clearUnreadCount sessionId:${sessionId},sessionType:${sessionType}")
    val imSessionType = convertToSessionTypeEnum(sessionType)
    MessageProvider.clearUnreadCount(sessionId, imSessionType)
    RoomLog.d(TAG, "queryUnreadMessageList onSuccess")
    callback?.onResult(0, "Success")
  }

  /**
   * Messages are looked up only in the uuid2Msg cache, so ids this repository never received,
   * fetched or converted are skipped without an error. If none match, an empty list goes to
   * deleteMsgSelf. On success the Long passed on is the provider's value.
   */
  override suspend fun deleteSessionMessage(
      sessionId: String?,
      sessionType: NERoomSessionTypeEnum?,
      messageIdList: List<String>,
      callback: NECallback<Long>?
  ) {
    RoomLog.d(TAG, "deleteSessionMessage sessionId:${sessionId},sessionType:${sessionType},messageIdList:${messageIdList}")
    val filterMap = uuid2Msg.filter { messageIdList.contains(it.key) }
    val imMsgList = filterMap.values.toList()
    val result = MessageProvider.deleteMsgSelf(imMsgList, null)
    RoomLog.d(TAG, "deleteSessionMessage result msg  ${result.msg}")
    if (result.success) {
      callback?.onResult(0, "Success", result.value)
    } else {
      callback?.onResult(result.msg?.code ?: -1, result.msg?.message)
    }
  }

  /**
   * The server history is cleared with the fixed arguments shown, and the callback always gets
   * code 0 without a result being checked.
   */
  override suspend fun deleteAllSessionMessage(
      sessionId: String?,
      sessionType: NERoomSessionTypeEnum?,
      callback: NECallback<Unit>?
  ) {
    RoomLog.d(TAG, "deleteAllSessionMessage  sessionId:${sessionId},sessionType:${sessionType}")
    val imSessionType = convertToSessionTypeEnum(sessionType)
    MessageProvider.clearServerHistory(sessionId, imSessionType, true, "")
    RoomLog.d(TAG, "deleteAllSessionMessage onSuccess")
    callback?.onResult(0, "Success")
  }

  /**
   * Defaults are session type P2P, fromTime and toTime 0, limit 20 and direction FORWARD. A
   * missing param or sessionId fails with -1 before any SDK call. Returned messages are cached in
   * uuid2Msg so their ids can later be passed to deleteSessionMessage.
   */
  override suspend fun getSessionMessagesHistory(
      param: NERoomGetSessionMessagesHistoryParam?,
      callback: NECallback<List<NERoomSessionMessage>>?
  ) {
    RoomLog.d(TAG, "getSessionMessagesHistory param:${param}")
    val sessionType = param?.sessionType ?: NERoomSessionTypeEnum.P2P
    val imSessionType = convertToSessionTypeEnum(sessionType)
    val sessionId = param?.sessionId
    if (sessionId == null) {
      RoomLog.d(TAG, "getSessionMessagesHistory onFailed,sessionId is null")
      callback?.onResult(-1, "sessionId is null")
      return
    }
    val messageDirection = directionEnum(param)
    val messagesParam =
        GetMessagesDynamicallyParam(sessionId, imSessionType).apply {
          this.fromTime = param.fromTime ?: 0L
          this.toTime = param.toTime ?: 0L
          this.limit = param.limit ?: 20
          this.direction = messageDirection
        }
    val result = MessageProvider.getMessagesDynamically(messagesParam)
    if (result.success) {
      RoomLog.d(TAG, "queryUnreadMessageList onSuccess")
      result.value?.apply {
        messages?.forEach { uuid2Msg[it.uuid] = it }
      }
      callback?.onResult(0, "Success", convertToNECustomSessionMessage(result.value?.messages))
    } else {
      RoomLog.d(TAG, "queryUnreadMessageList onFailed,msg:${result.msg}")
      callback?.onResult(result.msg?.code ?: -1, result.msg?.message)
    }
  }

  /**
   * Only an explicit BACKWARD order reverses the direction. A null param, a null order and FORWARD
   * all give FORWARD.
   */
  private fun directionEnum(param: NERoomGetSessionMessagesHistoryParam?): GetMessageDirectionEnum {
    return when (param?.order) {
      NEMessageSearchOrder.FORWARD -> GetMessageDirectionEnum.FORWARD
      NEMessageSearchOrder.BACKWARD -> GetMessageDirectionEnum.BACKWARD
      else -> GetMessageDirectionEnum.FORWARD
    }
  }

  /**
   * Both tag strings are passed to the provider as given, nulls included.
   */
  override suspend fun updateChatroomTags(
      chatroomId: String?,
      tags: String?,
      notifyTargetTags: String?,
      callback: NECallback<Unit>?
  ) {
    RoomLog.d(TAG, "updateChatroomTags roomId:${chatroomId},tags:${tags},notifyTargetTags:${notifyTargetTags}")
    val tagsInfo = ChatRoomTagsInfo()
    tagsInfo.tags = tags
    tagsInfo.notifyTargetTags = notifyTargetTags
    val result = ChatroomProvider.updateChatRoomTags(chatroomId, tagsInfo)
    if (result.success) {
      RoomLog.d(TAG, "updateChatRoomTags onSuccess")
      callback?.onResult(0, "updateChatRoomTags success")
    } else {
      RoomLog.d(TAG, "updateChatRoomTags onFailed,msg:${result.msg}")
      callback?.onResult(result.msg?.code ?: -1, result.msg?.message)
    }
  }

  /**
   * An empty room id fails with -1. The dynamic-token provider is attached when initialize stored
   * a dynamic auth type and token. A blank nickname or avatar is not set, while tags are set
   * whenever they are non-null. Unless the data is in independent mode, a caller who is not yet
   * LOGINED waits for curStatus. Only a successful entry adds the id to joinedChatroomIds, which
   * the chatroom observers require.
   */
  override suspend fun joinChatroom(
      chatroomId: String,
      nickname: String?,
      avatar: String?,
      tags: String?,
      notifyTargetTags: String?,
      callback: NECallback<Unit>?
  ) {
    RoomLog.d(TAG, "joinChatroom roomId:${chatroomId},nickname:${nickname},tags:${tags},notifyTargetTags:${notifyTargetTags}")
    if (TextUtils.isEmpty(chatroomId)) {
      callback?.onResult(-1, "joinChatroom onFailed,roomId isEmpty", null)
      return
    }
    val data =
        EnterChatRoomData(chatroomId).apply {
          if (isImDynamicTokenAuthType()) {
            loginAuthType = NERoomIMAuthType.DYNAMIC.ordinal
            // The !! holds because isImDynamicTokenAuthType() has just checked that the token is
            // non-empty, and nothing in this class reassigns the token afterwards.
            setChatRoomAuthProvider { _, _ -> imDynamicToken!! }
            RoomLog.i(TAG, "enterChatRoom,loginAuthType:${NERoomIMAuthType.DYNAMIC.ordinal}")
          }
          if (!nickname.isNullOrEmpty()) {
            this.nick = nickname
          }
          if (!avatar.isNullOrEmpty()) {
            this.avatar = avatar
          }
          tags?.let { this.tags = it }
          notifyTargetTags?.let { this.notifyTargetTags = it }
        }
    // 独立模式登录，不需要等待
    if (!data.isIndependentMode() && IMKitClient.getStatus() != StatusCode.LOGINED) {
      // 30 * 1000 ms is 30 seconds. withTimeoutOrNull returns null on timeout and that result is
      // ignored, so a timeout, FORBIDDEN and LOGINED all go on to enterChatRoom; only the entry
      // result decides the callback.
      withTimeoutOrNull(30 * 1000L) {
        curStatus.firstOrNull { it == StatusCode.LOGINED || it == StatusCode.FORBIDDEN }
      }
    }
    val result = ChatroomProvider.enterChatRoom(data)
    if (result.success) {
      RoomLog.d(TAG, "joinChatroom onSuccess")
      // The id is added only after a successful entry, so messages for this room that arrive
      // before this point are filtered out by chatroomMsgObserver.
      joinedChatroomIds.add(chatroomId)
      callback?.onResult(0, "joinChatroom success")
    } else {
      RoomLog.e(TAG, "joinChatroom onFailed,msg:${result.msg}")
      callback?.onResult(result.msg?.code ?: -1, result.msg?.message)
    }
  }

  /**
   * Cached messages of the room are purged and the id is removed from joinedChatroomIds before the
   * exit call. Chatroom observers therefore stop delivering this room's events at once, including
   * events that arrive while the exit is running.
   */
  override fun leaveChatroom(chatroomId: String) {
    RoomLog.d(TAG, "leaveChatroom roomId:$chatroomId")
    uuid2Msg.removeWhen { _, msg -> msg.sessionId == chatroomId }
    joinedChatroomIds.remove(chatroomId)
    ChatroomProvider.exitChatRoom(chatroomId)
  }

  /**
   * 发送聊天室文本消息
   * @param chatroomId 聊天室 ID
   * @param message 消息内容
   * @param receivers 接收者列表，如果为空则发送给所有人
   * @param callback 发送回调
   */
  override suspend fun sendChatroomTextMessage(
      chatroomId: String,
      receivers: List<String>?,
      message: String,
      senderExtension: Map<String, Any>?,
      chatroomType: NEChatroomType?,
      callback: NECallback<NERoomChatMessage>?
  ) {
    // Empty text fails with -1 before anything is built. The builder is passed as a lambda, so
    // sendChatroomMessage validates the room and the receivers before the message exists.
    if (TextUtils.isEmpty(message)) {
      callback?.onResult(-1, "Message is empty")
      return
    }
    sendChatroomMessage(
        chatroomId = chatroomId,
        receivers = receivers,
        messageKey = null, // 文本消息没有 key
        messageBuilder = { ChatRoomMessageBuilder.createChatRoomTextMessage(chatroomId, message) },
        senderExtension = senderExtension,
        chatroomType = chatroomType,
        callback = callback,
    )
  }

  /**
   * 发送聊天室图片消息
   * @param chatroomId 聊天室 ID
   * @param messageKey 消息 key，用于关联附件进度
   * @param receivers 接收者列表，如果为空则发送给所有人
   * @param imagePath 图片本地地址
   * @param callback 发送回调
   */
  override suspend fun sendChatroomImageMessage(
      chatroomId: String,
      receivers: List<String>?,
      messageKey: String?,
      imagePath: String,
      senderExtension: Map<String, Any>?,
      chatroomType: NEChatroomType?,
      callback: NECallback<NERoomChatMessage>?
  ) {
    // The path must name an existing file; otherwise the callback gets -1 and nothing is sent. The
    // file's own name becomes the display name.
    val file = File(imagePath)
    if (!file.exists()) {
      callback?.onResult(-1, "Image file not exists: $imagePath")
      return
    }
    sendChatroomMessage(
        chatroomId = chatroomId,
        receivers = receivers,
        messageKey = messageKey,
        messageBuilder = { ChatRoomMessageBuilder.createChatRoomImageMessage(chatroomId, file, file.name) },
        senderExtension = senderExtension,
        chatroomType = chatroomType,
        callback = callback,
    )
  }

  /**
   * 发送聊天室文件消息
   * @param chatroomId 聊天室 ID
   * @param messageKey 消息 key，用于关联附件进度
   * @param receivers 接收者列表，如果为空则发送给所有人
   * @param filePath 文件地址
   * @param callback 发送回调
   */
  override suspend fun sendChatroomFileMessage(
      chatroomId: String,
      receivers: List<String>?,
      messageKey: String?,
      filePath: String,
      senderExtension: Map<String, Any>?,
      chatroomType: NEChatroomType?,
      callback: NECallback<NERoomChatMessage>?
  ) {
    // Same existence check as for images, with the file name used as the display name.
    val file = File(filePath)
    if (!file.exists()) {
      callback?.onResult(-1, "File not exists: $filePath")
      return
    }
    sendChatroomMessage(
        chatroomId = chatroomId,
        receivers = receivers,
        messageKey = messageKey,
        messageBuilder = { ChatRoomMessageBuilder.createChatRoomFileMessage(chatroomId, file, file.name) },
        senderExtension = senderExtension,
        chatroomType = chatroomType,
        callback = callback,
    )
  }

  // 消息 key 到内部 uuid 的映射
  private val key2Uuid = LinkedHashMap<String, String>()
  /**
   * Cache of SDK messages by uuid. It is filled by keyed sends, incoming peer-to-peer custom
   * messages, fetched session history, and converted chatroom file or image messages. It is pruned
   * by deletion observers, leaveChatroom and removeMessage. deleteSessionMessage and
   * downloadAttachment can act only on messages found here.
   */
  private val uuid2Msg = LinkedHashMap<String, IMMessage>()

  /**
   * Records a send in progress in both maps, so progress events, which carry only the uuid, can be
   * reported under the caller's key. For key k1 and uuid u1, uuid2Msg gets u1 and key2Uuid maps k1
   * to u1.
   */
  private fun addMessage(messageKey: String, msg: IMMessage) {
    uuid2Msg[msg.uuid] = msg
    val uuid = msg.uuid
    key2Uuid[messageKey] = uuid
  }

  /**
   * Drops the uuid and every key that points to it. The key scan is linear in the number of stored
   * keys.
   */
  private fun removeMessage(uuid: String) {
    uuid2Msg.remove(uuid)
    key2Uuid.removeWhen { _, value -> value == uuid }
  }

  /**
   * Returns a key only while the uuid is still in uuid2Msg. Once a send finishes and removeMessage
   * runs, progress for that uuid falls back to the raw uuid. If several keys map to one uuid, the
   * first in insertion order wins.
   */
  private fun getMsgKeyFromMsgUuid(uuid: String): String? {
    if (!uuid2Msg.containsKey(uuid)) {
      return null
    }
    return key2Uuid.filter { it.value == uuid }.keys.firstOrNull()
  }

  /**
   * Shared send path. It validates the room id and receivers, builds the message, attaches sender
   * and receiver data, caches the message under messageKey during the send, and then reports
   * either the converted message or the SDK error. The cache entry is removed on both outcomes, so
   * attachment progress carries messageKey only while the send is pending.
   */
  private suspend fun sendChatroomMessage(
      chatroomId: String,
      receivers: List<String>?,
      messageKey: String?,
      messageBuilder: () -> ChatRoomMessage,
      senderExtension: Map<String, Any>?,
      chatroomType: NEChatroomType?,
      callback: NECallback<NERoomChatMessage>?,
  ) {
    RoomLog.d(TAG, "Send chatroom message roomId: $chatroomId, receivers: ${receivers?.joinToString()} messageKey: $messageKey senderExtension: $senderExtension")

    // Check roomId
    if (TextUtils.isEmpty(chatroomId)) {
      RoomLog.e(TAG, "Send chatroom message fail: empty roomId")
      callback?.onResult(-1, "RoomId is empty")
      return
    }

    // Check receivers
    receivers?.forEach {
      // An empty string anywhere in receivers fails the whole send. The return inside forEach is a
      // non-local return from sendChatroomMessage, so only the first empty entry reaches the
      // callback.
      if (it.isEmpty()) {
        callback?.onResult(-1, "Receivers is empty")
        return
      }
    }

    // The builder runs only after validation. A non-null senderExtension then replaces the
    // message's remote extension as a whole.
    val message = messageBuilder()
    // A non-empty receivers list makes them the message's only receivers; the sender extension,
    // which also lists them, is kept.
    senderExtension?.apply { message.remoteExtension = this }
    // ifNotEmpty skips both null and empty lists, which leaves the message addressed to the whole
    // room. A non-empty list marks the message and hands the list to ToAccountsUpdater.
    receivers
        .ifNotEmpty {
          // Any existing localExtension is replaced by this one-entry map.
          message.localExtension = mutableMapOf(IS_RECEIVERS_MESSAGE to true)
          ToAccountsUpdater(message)(it)
        }
    // 保存发送中消息
    if (messageKey != null) {
      // Without a key the message is never cached, so its upload progress is reported by uuid
      // alone.
      addMessage(messageKey, message)
    }
    val result = ChatroomProvider.sendMessage(message, true)
    if (result.success) {
      RoomLog.d(TAG, "Send chatroom message success")
      removeMessage(message.uuid)
      // toNERoomChatMessage returns null for message types it does not map; in that case success
      // is reported with a null value.
      callback?.onResult(0, "Success", message.toNERoomChatMessage(chatroomType))
    } else {
      RoomLog.e(TAG, "Send chatroom message failed, msg:${result.msg}")
      removeMessage(message.uuid)
      callback?.onResult(code = result.msg?.code ?: -1, msg = result.msg?.message)
    }
  }

  // 消息 uuid 到下载任务的映射
  private val downloadAttachmentJobs = LinkedHashMap<String, AbortableFuture<out Any?>>()

  /**
   * Only messages cached in uuid2Msg can be downloaded, and the cast requires the cached message
   * to be a chatroom message. A null future from the provider fails with -1. The future is stored
   * by uuid before its callback is set, and each outcome removes it, so cancelDownloadAttachment
   * can find it only while the download runs. Starting a second download for the same uuid
   * replaces the stored future.
   */
  override fun downloadAttachment(messageUuid: String, thumb: Boolean, callback: NECallback<Unit>?) {
    val message = uuid2Msg[messageUuid]
    if (message == null) {
      callback?.onResult(-1, "Message not exists")
      return
    }
    val result = ChatroomProvider.downloadAttachment(message as ChatRoomMessage, thumb)
    if (result == null) {
      callback?.onResult(-1, "Message attachment error")
      return
    }
    downloadAttachmentJobs[messageUuid] = result
    result.setCallback(
        object : RequestCallback<Void> {
          override fun onSuccess(param: Void?) {
            RoomLog.d(TAG, "Download attachment success")
            downloadAttachmentJobs.remove(messageUuid)
            callback?.onResult(0, "Success")
          }

          override fun onFailed(code: Int) {
            RoomLog.e(TAG, "Download attachment failed, code:$code")
            downloadAttachmentJobs.remove(messageUuid)
            callback?.onResult(
                code = code,
                msg = "Download attachment failed",
            )
          }

          override fun onException(exception: Throwable?) {
            RoomLog.e(TAG, "Download attachment exception: $exception")
            downloadAttachmentJobs.remove(messageUuid)
            callback?.onResult(
                code = -1,
                msg = "Download attachment exception: ${exception?.message}",
            )
          }
        })
  }

  /**
   * Aborts the stored future and reports success at once, without waiting for the download's own
   * callback. An unknown uuid fails with -1.
   */
  override fun cancelDownloadAttachment(messageUuid: String, callback: NECallback<Unit>?) {
    val job = downloadAttachmentJobs[messageUuid]
    if (job == null) {
      callback?.onResult(-1, "Download job not exists")
      return
    }
    job.abort()
    callback?.successWith(Unit)
  }

  /**
   * Only the nickname is set, with saving requested. The provider result is ignored, and a null
   * nickname is passed through unchanged.
   */
  override suspend fun updateMyChatroomInfo(chatroomId: String, nickname: String?) {
    val from = ChatRoomMemberUpdate()
    from.nick = nickname
    from.setNeedSave(true)
    ChatroomProvider.updateMyRoomRole(chatroomId, from, true, null)
  }

  /**
   * Forwards the query unchanged. On failure the result's code is used, or -1 when the result has
   * none.
   */
  override suspend fun fetchChatRoomMembers(
      chatroomId: String,
      type: MemberQueryType?,
      time: Long,
      limit: Int,
      callback: NECallback<List<ChatRoomMember>>?
  ) {
    val result = ChatroomProvider.fetchRoomMembers(chatroomId, type, time, limit)
    if (result.success) {
      callback?.onResult(0, "Success", result.value)
    } else {
      RoomLog.e(TAG, "fetchChatRoomMembers failed msg:${result.msg}")
      callback?.onResult(
          code = result.msg?.code ?: -1,
          msg = result.msg?.message,
      )
    }
  }

  override suspend fun fetchChatRoomMembersByIds(
      chatroomId: String,
      accounts: List<String>?,
      callback: NECallback<List<ChatRoomMember>>?
  ) {
    val result = ChatroomProvider.fetchRoomMembersByIds(chatroomId, accounts)
    if(result.success) {
      callback?.onResult(0, "Success", result.value)
    } else {
      RoomLog.e(TAG, "fetchChatRoomMembers failed msg:${result.msg}")
      callback?.onResult(
        code = result.msg?.code ?: -1,
        msg = result.msg?.message,
      )
    }
  }

  override suspend fun fetchChatroomHistoryMessages(
    chatroomId: String?,
    options: NEHistoryMessageSearchOption?,
    roomType: NEChatroomType?,
    callback: NECallback<List<NERoomChatMessage>>?
  ) {
    val result = ChatroomProvider.fetchChatroomHistoryMessages(chatroomId, options)
    handleFetchChatroomHistoryMessages(result, roomType, callback)
  }

  /**
   * Converts each message with toNERoomChatMessage and drops any it cannot map. As a side effect,
   * file and image messages are cached in uuid2Msg so they can be downloaded later. A null list in
   * a successful result is passed on as null.
   */
  private fun handleFetchChatroomHistoryMessages(
    result: ResultInfo<List<ChatRoomMessage>>,
    roomType: NEChatroomType?,
    callback: NECallback<List<NERoomChatMessage>>?
  ) {
    if (result.success) {
      val list = result.value?.mapNotNull { it.toNERoomChatMessage(roomType) }
      callback?.onResult(0, "Success", list)
    } else {
      RoomLog.e(TAG, "fetchChatroomHistoryMessages failed msg:${result.msg}")
      callback?.onResult(
        code = result.msg?.code ?: -1,
        msg = result.msg?.message,
      )
    }
  }

  /**
   * Same handling as the other overload; only the search option type passed to the provider
   * differs.
   */
  override suspend fun fetchChatroomHistoryMessages(
    chatroomId: String?,
    options: NEHistoryMessageSearchOptionByTags?,
    roomType: NEChatroomType?,
    callback: NECallback<List<NERoomChatMessage>>?
  ) {
    val result = ChatroomProvider.fetchChatroomHistoryMessagesByTags(chatroomId, options)
    handleFetchChatroomHistoryMessages(result, roomType, callback)
  }

  // 当前正在监听聊天室消息的回调列表
  private val chatroomMessageListeners = ListenerRegistry<IMChatroomMessageListener>()

  /**
   * Keeps chatroom messages of rooms in joinedChatroomIds, groups them by room, converts each one,
   * and notifies listeners once per room. mapNotNull drops unsupported types but mapValues keeps
   * the group. A batch holding only unsupported messages for room R therefore still notifies
   * listeners with R and an empty list.
   */
  private val chatroomMsgObserver =
      Observer<List<ChatRoomMessage>> {
        it
            // 只处理所在聊天室发来的消息
            .filter {
              it.sessionType == SessionTypeEnum.ChatRoom &&
                  joinedChatroomIds.contains(it.sessionId)
            }
            // 按照 roomId 分组
            .groupBy { it.sessionId }
            // 转换为 IMChatroomMessage 列表，
            // key 为 roomId，value 为消息列表，
            // 如果转换失败，则忽略该消息
            .mapValues { (_, messages) ->
              messages.mapNotNull {
                convertChatroomMessage(it)
              }
            }
            // 将消息列表通知给监听者
            .forEach { (roomId, messages) ->
              chatroomMessageListeners.notifyListeners {
                it.onReceiveIMChatroomMessage(roomId, messages)
              }
            }
      }

  // 当前已加入的聊天室 ID 列表
  private val joinedChatroomIds = LinkedHashSet<String>()

  // 聊天室消息状态监听
  private val chatroomMsgStatusObserver =
      Observer<ChatRoomMessage> {
        // Reports completion only. For a file attachment in a joined room whose status is
        // transferred, progress is sent as size out of size, for example 2048 of 2048.
        if (it.attachment !is FileAttachment) {
          return@Observer
        }
        if (!joinedChatroomIds.contains(it.sessionId)) {
          return@Observer
        }
        if (it.attachStatus != AttachStatusEnum.transferred) {
          return@Observer
        }
        val attachment = it.attachment as FileAttachment
        val uuid = it.uuid
        notifyMessageAttachmentProgress(uuid, attachment.size, attachment.size)
      }

  // 聊天室文件下载进度监听
  private val chatroomMsgAttachmentObserver =
      Observer<AttachmentProgress> {
        // Progress events are not filtered by room; transferred and total are passed on as
        // reported.
        val uuid = it.uuid
        notifyMessageAttachmentProgress(uuid, it.transferred, it.total)
      }

  /**
   * 通知消息附件进度
   */
  private fun notifyMessageAttachmentProgress(uuid: String, transferred: Long, total: Long) {
    // Attachment progress goes to the chatroom message listeners, not to fileTransferListeners. It
    // carries the caller's messageKey while the send is pending and the uuid otherwise.
    chatroomMessageListeners.notifyListeners {
      it.onIMMessageAttachmentProgress(
          getMsgKeyFromMsgUuid(uuid) ?: uuid,
          transferred,
          total,
      )
    }
  }

  override fun addFileTransferListener(listener: NEFileTransferListener) {
    fileTransferListeners.addListener(listener)
  }

  override fun removeFileTransferListener(listener: NEFileTransferListener) {
    fileTransferListeners.removeListener(listener)
  }

  /**
   * The callback gets the provider's String on success, the SDK code on failure, and -1 on an
   * exception. Transfer progress arrives separately through fileTransferProgressObserver once
   * observers are registered.
   */
  override suspend fun uploadFile(file: File?, mimeType: String?, callback: NECallback<String>?) {
    NIMClient.getService(NosService::class.java)
        .upload(file, mimeType)
        .setCallback(
            object : RequestCallback<String> {
              override fun onSuccess(param: String?) {
                callback?.onResult(0, "Success", param)
              }

              override fun onFailed(code: Int) {
                callback?.onResult(code, "Upload file failed")
              }

              override fun onException(exception: Throwable?) {
                callback?.onResult(-1, "Upload file exception: ${exception?.message}")
              }
            })
  }

  override suspend fun uploadLogs(callback: NECallback<String>?) {
    val result = MiscProvider.uploadLogs()
    if (result.success) {
      callback?.onResult(0, "Success", result.value)
    } else {
      callback?.onResult(
          code = result.msg?.code ?: -1,
          msg = result.msg?.message,
      )
    }
  }

  /**
   * Filled by addFileTransferListener and removeFileTransferListener. It receives only NOS
   * transfer progress, not chatroom attachment progress.
   */
  private val fileTransferListeners = ListenerRegistry<NEFileTransferListener>()

  private fun notifyFileTransferProgress(filePath: String, transferred: Long, total: Long) {
    fileTransferListeners.notifyListeners(FileTransferProgressNotifier(filePath, transferred, total))
  }

  /**
   * Every NOS transfer progress event is passed on, with the event's key given as filePath.
   */
  private val fileTransferProgressObserver =
      Observer<NosTransferProgress> {
        notifyFileTransferProgress(
            filePath = it.key,
            transferred = it.transferred,
            total = it.total,
        )
      }

  /**
   * One switch for every SDK subscription, called with true after a successful login and with
   * false on logout. The same observer instances are used both times, so unregistering removes
   * exactly what was registered. Listener registries and actions are not cleared here, so they
   * survive logout and receive events again after the next login.
   */
  private fun setupObservers(register: Boolean) {
    // 透传消息
    IMKitClient.getPassthroughServiceObserve().observePassthroughNotify(passThroughObserver, register)
    // 在线状态
    IMKitClient.getAuthServiceObserver().observeOnlineStatus(onlineStatusObserver, register)

    // 聊天室消息
    IMKitClient.getChatRoomServiceObserver().apply {
      // 聊天室消息
      observeReceiveMessage(chatroomMsgObserver, register)
      // 聊天室消息状态
      observeMsgStatus(chatroomMsgStatusObserver, register)
      // 聊天室消息附件进度
      observeAttachmentProgress(chatroomMsgAttachmentObserver, register)
    }
    // 上传下载进度
    NIMClient.getService(NosServiceObserve::class.java)
        .observeNosTransferProgress(fileTransferProgressObserver, register)

    // The same receive subscription covers all sessions; sessionMessageObserver does its own
    // peer-to-peer filtering.
    MessageObserverProvider.observeReceiveMessage(sessionMessageObserver, register)
    // 注册最近会话监听
    MessageObserverProvider.registerConversationChange(recentContactMessageObserver, register)
    // 注册单个消息删除观察者
    MessageObserverProvider.registerDeleteMsgSelf(imMessageDeletedObserver, register)
    // 注册会话所有删除监听
    MessageObserverProvider.registerDeleteSessionHistoryMessages(imAllMessageDeletedObserver, register)
  }

  /**
   * Builds the IM-level chatroom model used by chatroomMsgObserver. The nick prefers the chatroom
   * extension's senderNick and falls back to fromNick when that is null or empty; for example, an
   * empty senderNick with fromNick X gives X. Attachments are cast according to msgType. Types not
   * listed return null and are dropped by the caller.
   */
  private fun convertChatroomMessage(message: ChatRoomMessage): IMChatroomMessage? {
    val name = message.chatRoomMessageExtension?.senderNick ?: message.fromNick
    val nick = if (!name.isNullOrEmpty()) name else message.fromNick
    val avatar = message.chatRoomMessageExtension?.senderAvatar
    return when (message.msgType) {
      MsgTypeEnum.text ->
          IMChatroomTextMessage(
              uuid = message.uuid,
              text = message.content,
              fromNick = nick,
              fromAvatar = avatar,
              time = message.time,
              senderExtension = message.remoteExtension,
          ).apply {
            println("convertChatroomMessage: ${message.content} ${message.notifyTargetTags}")
          }
      MsgTypeEnum.file -> {
        // Caching lets downloadAttachment find incoming file messages by uuid; image messages
        // below are cached the same way.
        uuid2Msg[message.uuid] = message
        (message.attachment as FileAttachment).let {
          IMChatroomFileMessage(
              uuid = message.uuid,
              displayName = it.displayName,
              extension = it.extension,
              md5 = it.md5,
              url = it.url,
              size = it.size,
              thumbPath = it.thumbPathForSave,
              path = it.pathForSave,
              fromNick = nick,
              fromAvatar = avatar,
              time = message.time,
              senderExtension = message.remoteExtension,
          )
        }
      }
      MsgTypeEnum.image -> {
        uuid2Msg[message.uuid] = message
        (message.attachment as ImageAttachment).let {
          IMChatroomImageMessage(
              uuid = message.uuid,
              displayName = it.displayName,
              extension = it.extension,
              md5 = it.md5,
              url = it.url,
              size = it.size,
              thumbPath = it.thumbPathForSave,
              path = it.pathForSave,
              width = it.width,
              height = it.height,
              fromNick = nick,
              fromAvatar = avatar,
              time = message.time,
              senderExtension = message.remoteExtension,
          )
        }
      }
      // Operator and target fields come from the notification attachment, so the account and nick
      // describe the operator, not the message sender. recalledMessageId is empty unless the
      // attachment is a recall attachment.
      MsgTypeEnum.notification -> {
        val attachment = message.attachment as ChatRoomNotificationAttachment
        IMChatroomNotificationMessage(
            uuid = message.uuid,
            notificationType = attachment.type,
            fromAccount = attachment.operator,
            fromNick = attachment.operatorNick,
            fromAvatar = avatar,
            toAccounts = attachment.targets,
            toNicks = attachment.targetNicks,
            time = message.time,
            senderExtension = message.remoteExtension,
            recalledMessageId = (attachment as? ChatRoomRecallAttachment)?.msgUuid ?: "")
      }
      MsgTypeEnum.custom ->
          IMChatroomCustomMessage(
              uuid = message.uuid,
              attachStr = message.attachStr ?: "",
              fromNick = nick,
              fromAvatar = avatar,
              time = message.time,
              senderExtension = message.remoteExtension,
          )
      else -> null
    }
  }

  /**
   * Builds the public message model. Unlike convertChatroomMessage, the nick falls back only on
   * null, so an empty senderNick is kept and a missing nick becomes an empty string. The remote
   * extension is parsed once, and its second value becomes toUserUuidList in every branch. File
   * and image messages are cached in uuid2Msg, a null roomType becomes COMMON, and unmapped types
   * return null.
   */
  private fun ChatRoomMessage.toNERoomChatMessage(roomType: NEChatroomType?): NERoomChatMessage? {
    val name = chatRoomMessageExtension?.senderNick ?: fromNick ?: ""
    val avatar = chatRoomMessageExtension?.senderAvatar
    val (whiteListed, batchedReceiverIds) =
        NERoomChatControllerImpl.parseChatroomMessageExtension(remoteExtension)
    return when (msgType) {
      MsgTypeEnum.text ->
          RoomTextMessages(
              messageUuid = uuid,
              fromUserUuid = fromAccount,
              fromNick = name,
              fromAvatar = avatar,
              toUserUuidList = batchedReceiverIds,
              text = content,
              time = time,
              chatroomType = roomType ?: NEChatroomType.COMMON,
          )
      MsgTypeEnum.file -> {
        uuid2Msg[uuid] = this
        (attachment as FileAttachment).let {
          RoomFileMessages(
              messageUuid = uuid,
              fromUserUuid = whiteListed,
              fromNick = name,
              fromAvatar = avatar,
              toUserUuidList = batchedReceiverIds,
              time = time,
              displayName = it.displayName,
              extension = it.extension,
              md5 = it.md5,
              url = it.url,
              size = it.size,
              thumbPath = it.thumbPathForSave,
              path = it.pathForSave,
              chatroomType = roomType ?: NEChatroomType.COMMON,
          )
        }
      }
      MsgTypeEnum.image -> {
        uuid2Msg[uuid] = this
        (attachment as ImageAttachment).let {
          RoomImageMessages(
              messageUuid = uuid,
              fromUserUuid = whiteListed,
              fromNick = name,
              fromAvatar = avatar,
              toUserUuidList = batchedReceiverIds,
              time = time,
              displayName = it.displayName,
              extension = it.extension,
              md5 = it.md5,
              url = it.url,
              size = it.size,
              thumbPath = it.thumbPathForSave,
              path = it.pathForSave,
              width = it.width,
              height = it.height,
              chatroomType = roomType ?: NEChatroomType.COMMON,
          )
        }
      }
      MsgTypeEnum.notification -> {
        val attachment = attachment as ChatRoomNotificationAttachment

        // Only member-in, member-exit and recall notifications map to events; every other type
        // becomes UNDEFINED.
        val type =
            when (attachment.type) {
              NotificationType.ChatRoomMemberIn -> NERoomChatEventType.ENTER
              NotificationType.ChatRoomMemberExit -> NERoomChatEventType.EXIT
              NotificationType.ChatRoomRecall -> NERoomChatEventType.RECALL
              else -> NERoomChatEventType.UNDEFINED
            }
        RoomNotificationMessages(
            messageUuid = uuid,
            fromUserUuid = whiteListed,
            fromNick = name,
            fromAvatar = avatar,
            toUserUuidList = batchedReceiverIds,
            time = time,
            eventType = type,
            operateBy =
                fromAccount?.let { RoomMemberObserverImpl(it, fromNick ?: "") },
            members =
                attachment.targets?.let { ids ->
                  ids.map {
                    // Each target nick is taken from targetNicks at the index of the id in
                    // targets. indexOf returns the first match, so duplicate ids get the same
                    // nick.
                    RoomMemberObserverImpl(it, attachment.targetNicks?.get(ids.indexOf(it)) ?: "")
                  }
                },
            recalledMessageId = (attachment as? ChatRoomRecallAttachment)?.msgUuid,
            chatroomType = roomType ?: NEChatroomType.COMMON,
        )
      }
      MsgTypeEnum.custom ->
          RoomCustomMessages(
              messageUuid = uuid,
              fromUserUuid = whiteListed,
              fromNick = name,
              fromAvatar = avatar,
              toUserUuidList = batchedReceiverIds,
              time = time,
              attachStr = attachStr ?: "",
              chatroomType = roomType ?: NEChatroomType.COMMON,
          )
      else -> null
    }
  }

  /**
   * Copies the kit's server configuration field by field into the SDK's ServerAddresses. Optional
   * enum fields are mapped only when non-null, so a null leaves that field at its initial value.
   * The when blocks are exhaustive, so adding a constant to one of the NEIMServerConfig enums
   * fails compilation until it is mapped here. Backup lists are copied with toList, and the
   * accelerate host list becomes a Set, which drops duplicates.
   */
  private fun NEIMServerConfig.normalizeToServerAddresses(): ServerAddresses {
    val from = this
    val addresses = ServerAddresses()
    addresses.module = from.module
    addresses.publicKeyVersion = from.version
    addresses.lbs = from.lbs
    addresses.lbsBackup = from.lbsBackup?.toList()
    addresses.defaultLink = from.link
    addresses.defaultLinkBackup = from.linkBackup?.toList()
    addresses.nosUploadLbs = from.nosLbs
    addresses.nosUploadDefaultLink = from.nosUploader
    addresses.nosUpload = from.nosUploaderHost
    addresses.nosSupportHttps = from.httpsEnabled
    addresses.nosDownloadUrlFormat = from.nosDownloader
    addresses.nosDownload = from.nosAccelerateHost
    addresses.nosAccess = from.nosAccelerate
    addresses.ntServerAddress = from.ntServer
    addresses.bdServerAddress = from.bdServer
    addresses.dedicatedClusteFlag = from.dedicatedClusteFlag
    val negoKeyNeca = from.negoKeyNeca
    if (negoKeyNeca != null) {
      addresses.negoKeyNeca = when (negoKeyNeca) {
        NEIMServerConfig.AsymmetricType.RSA -> AsymmetricType.RSA
        NEIMServerConfig.AsymmetricType.SM2 -> AsymmetricType.SM2
        NEIMServerConfig.AsymmetricType.RSA_OAEP_1 -> AsymmetricType.RSA_OAEP_1
        NEIMServerConfig.AsymmetricType.RSA_OAEP_256 -> AsymmetricType.RSA_OAEP_256
      }
    }
    addresses.negoKeyEncaKeyVersion = from.negoKeyEncaKeyVersion
    addresses.negoKeyEncaKeyParta = from.negoKeyEncaKeyParta
    addresses.negoKeyEncaKeyPartb = from.negoKeyEncaKeyPartb
    val commEnca = from.commEnca
    if (commEnca != null) {
      addresses.commEnca = when (commEnca) {
        NEIMServerConfig.SymmetryType.RC4 -> SymmetryType.RC4
        NEIMServerConfig.SymmetryType.AES -> SymmetryType.AES
        NEIMServerConfig.SymmetryType.SM4 -> SymmetryType.SM4
      }
    }
    addresses.linkIpv6 = from.linkIpv6
    val ipProtocolVersion = from.ipProtocolVersion
    if (ipProtocolVersion != null) {
      addresses.ipProtocolVersion = when (ipProtocolVersion) {
        NEIMServerConfig.IPVersion.IPV4 -> IPVersion.IPV4
        NEIMServerConfig.IPVersion.IPV6 -> IPVersion.IPV6
        NEIMServerConfig.IPVersion.ANY -> IPVersion.ANY
      }
    }
    addresses.probeIpv4Url = from.probeIpv4Url
    addresses.probeIpv6Url = from.probeIpv6Url
    val handshakeType = from.handshakeType
    if (handshakeType != null) {
      addresses.handshakeType = when (handshakeType) {
        NEIMServerConfig.HandshakeType.V0 -> NimHandshakeType.V0
        NEIMServerConfig.HandshakeType.V1 -> NimHandshakeType.V1
      }
    }
    addresses.nosCdnEnable = from.nosCdnEnable
    addresses.nosDownloadSet = from.nosAccelerateHostList?.toSet()
    return addresses
  }

  /**
   * Only P2P maps across; null and every other value become SessionTypeEnum.None.
   */
  private fun convertToSessionTypeEnum(sessionType: NERoomSessionTypeEnum?): SessionTypeEnum {
    return when (sessionType) {
      NERoomSessionTypeEnum.P2P -> SessionTypeEnum.P2P
      else -> SessionTypeEnum.None
    }
  }

  /**
   * Mirror of the mapping above, used when SDK messages are handed back to callers.
   */
  internal fun convertToNERoomSessionTypeEnum(sessionType: SessionTypeEnum?): NERoomSessionTypeEnum {
    return when (sessionType) {
      SessionTypeEnum.P2P -> NERoomSessionTypeEnum.P2P
      else -> NERoomSessionTypeEnum.None
    }
  }

  /**
   * groupBy keeps groups in order of first appearance, so flatMap regroups the list by session:
   * A1, B1, A2 becomes A1, A2, B1. A null input gives an empty list, and a null attachStr gives
   * empty data.
   */
  private fun convertToNECustomSessionMessage(imMessages: List<IMMessage>?): List<NERoomSessionMessage> {
    return imMessages?.let {
      it.groupBy { it.sessionId }.flatMap { entry ->
        entry.value
          .map { imCustomMessage ->
            NERoomSessionMessage(
              sessionId = imCustomMessage.sessionId,
              sessionType = convertToNERoomSessionTypeEnum(imCustomMessage.sessionType),
              messageId = imCustomMessage.uuid,
              data = imCustomMessage.attachStr ?: "",
              time = imCustomMessage.time)
          }
      }
    } ?: emptyList()
  }

  /**
   * messageId carries the message uuid.
   */
  private fun convertToIMCustomSessionMessage(imMessages: IMMessage): IMCustomSessionMessage =
      IMCustomSessionP2PMessage(
          sessionId = imMessages.sessionId,
          sessionType = convertToNERoomSessionTypeEnum(imMessages.sessionType),
          time = imMessages.time,
          messageId = imMessages.uuid,
          fromNick = imMessages.fromNick,
          fromAccount = imMessages.fromAccount,
          attachment = imMessages.attachStr ?: "")

  /**
   * contactId becomes the session id, and the contact's recentMessageId and content fill the
   * message id and attachment.
   */
  private fun convertToIMCustomSessionChange(recentContact: RecentContact): IMCustomSessionChange =
      IMCustomSessionChange(
          sessionId = recentContact.contactId,
          sessionType = convertToNERoomSessionTypeEnum(recentContact.sessionType),
          time = recentContact.time,
          messageId = recentContact.recentMessageId,
          fromAccount = recentContact.fromAccount,
          fromNick = recentContact.fromNick,
          unreadCount = recentContact.unreadCount,
          attachment = recentContact.content)
}
