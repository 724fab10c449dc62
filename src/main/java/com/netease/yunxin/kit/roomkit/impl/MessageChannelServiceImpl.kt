/*
 * Delivers room custom messages and IM session messages between the app and the room kit. Outgoing
 * sends pick a MessageRepository for each call based on the authorization given with it, while
 * session queries and deletions are handed straight to IMRepository together with the caller's
 * callback. After the first initialization, two flows are collected and three IMRepository
 * listeners are registered. Every incoming event is converted into a public model object and
 * passed to each registered NEMessageChannelListener through one shared registry.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.google.gson.Gson
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomKit
import com.netease.yunxin.kit.roomkit.api.model.NERoomGetSessionMessagesHistoryParam
import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum
import com.netease.yunxin.kit.roomkit.api.service.NEInjectedAuthorization
import com.netease.yunxin.kit.roomkit.api.service.NEMessageChannelListener
import com.netease.yunxin.kit.roomkit.api.service.NEMessageChannelService
import com.netease.yunxin.kit.roomkit.api.service.NERoomCustomMessage
import com.netease.yunxin.kit.roomkit.api.service.NERoomRecentSession
import com.netease.yunxin.kit.roomkit.api.service.NERoomSessionMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMAllDeletedSessionMessageListener
import com.netease.yunxin.kit.roomkit.impl.im.IMCustomSessionChange
import com.netease.yunxin.kit.roomkit.impl.im.IMCustomSessionMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMCustomSessionP2PMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMDeletedSessionMessageListener
import com.netease.yunxin.kit.roomkit.impl.im.IMEventsRepository
import com.netease.yunxin.kit.roomkit.impl.im.IMRecentSessionListener
import com.netease.yunxin.kit.roomkit.impl.im.IMRepository
import com.netease.yunxin.kit.roomkit.impl.model.CustomMessageEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberAppInviteStateChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberJoinRoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberLeaveRoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.NERoomMemberInviteState
import com.netease.yunxin.kit.roomkit.impl.model.RoomClosedEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomEvent
import com.netease.yunxin.kit.roomkit.impl.model.RoomEventDeserializer
import com.netease.yunxin.kit.roomkit.impl.model.SessionCustomMessageEvent
import com.netease.yunxin.kit.roomkit.impl.model.SessionEvent
import com.netease.yunxin.kit.roomkit.impl.repository.MessageRepository
import com.netease.yunxin.kit.roomkit.impl.repository.RepositoryCenter
import com.netease.yunxin.kit.roomkit.impl.repository.RoomEventsRepository
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import kotlinx.coroutines.launch

/**
 * The service's own authorizationProvider is used for sends unless the caller supplies an injected
 * authorization.
 */
internal class MessageChannelServiceImpl(
  private val authorizationProvider: AuthorizationProvider
) : CoroutineRunner(), InitializeAwareService, NEMessageChannelService {
  companion object {
    const val TAG = "MessageChannelService"
  }

  /**
   * All incoming paths (room events, session events, recent-session, deleted and all-deleted
   * callbacks) notify listeners through this one registry.
   */
  private val messageChannelListenerRegistry =
    ListenerRegistry<NEMessageChannelListener>(
    )
  /**
   * The repositories are lazy, so RepositoryCenter is not looked up until an event subscription or
   * a call first needs them.
   */
  private val roomEventsRepository by lazy {
    RepositoryCenter.ofRepo(RoomEventsRepository::class.java)
  }
  private val sessionEventsRepository by lazy {
    RepositoryCenter.ofRepo(IMEventsRepository::class.java)
  }
  private val imRepository by lazy {
    RepositoryCenter.ofRepo(IMRepository::class.java)
  }
  /**
   * Serializes event details and map payloads into the string content of NERoomCustomMessage.
   */
  private val gson = Gson()

  override fun addMessageChannelListener(listener: NEMessageChannelListener) {
    messageChannelListenerRegistry.addListener(listener)
  }

  override fun removeMessageChannelListener(listener: NEMessageChannelListener) {
    messageChannelListenerRegistry.removeListener(listener)
  }

  override fun sendCustomMessage(
    roomUuid: String,
    userUuid: String,
    commandId: Int,
    data: String,
    callback: NECallback<Unit>?
  ) {
    sendCustomMessageInternal(roomUuid, userUuid, commandId, data, null, callback)
  }

  override fun sendCustomMessage(
    roomUuid: String,
    userUuid: String,
    commandId: Int,
    data: String,
    injectedAuthorization: NEInjectedAuthorization,
    callback: NECallback<Unit>?
  ) {
    sendCustomMessageInternal(roomUuid, userUuid, commandId, data, injectedAuthorization, callback)
  }

  /**
   * roomUuid is nullable here, although both public overloads pass a non-null value.
   * getMessageRepository treats a null roomUuid as non-agent mode.
   */
  private fun sendCustomMessageInternal(
    roomUuid: String?,
    userUuid: String,
    commandId: Int,
    data: String,
    injectedAuthorization: NEInjectedAuthorization?,
    callback: NECallback<Unit>?
  ) {
    // The send is wrapped by performActionIfInitializedOrFail, which is handed the same callback
    // as the coroutine.
    performActionIfInitializedOrFail(callback) {
      launch(callback) {
        // The repository is chosen inside the coroutine on every call, so each send uses the
        // authorization supplied with that call.
        getMessageRepository(roomUuid, injectedAuthorization)
          .sendMessage(roomUuid, userUuid, commandId, data)
      }
    }
  }

  override fun sendCustomMessageToRoom(
    roomUuid: String, commandId: Int, data: String, callback: NECallback<Unit>?
  ) {
    sendCustomMessageToRoomInternal(roomUuid, commandId, data, null, callback)
  }

  override fun sendCustomMessageToRoom(
    roomUuid: String,
    commandId: Int,
    data: String,
    injectedAuthorization: NEInjectedAuthorization,
    callback: NECallback<Unit>?
  ) {
    sendCustomMessageToRoomInternal(roomUuid, commandId, data, injectedAuthorization, callback)
  }

  private fun sendCustomMessageToRoomInternal(
    roomUuid: String,
    commandId: Int,
    data: String,
    injectedAuthorization: NEInjectedAuthorization?,
    callback: NECallback<Unit>?
  ) {
    performActionIfInitializedOrFail(callback) {
      // Sends to the whole room choose their repository the same way as single-user sends.
      launch(callback) {
        getMessageRepository(roomUuid, injectedAuthorization)
          .sendMessageToRoom(roomUuid, commandId, data)
      }
    }
  }

  override fun queryUnreadMessageList(
    sessionId: String,
    sessionType: NERoomSessionTypeEnum,
    callback: NECallback<List<NERoomSessionMessage>>?
  ) {
    // Session operations skip the initialization gate, and this launch gets no callback.
    // IMRepository receives the callback and reports the result itself.
    launch {
      imRepository.queryUnreadMessageList(sessionId, sessionType, callback)
    }
  }

  override fun clearUnreadCount(
    sessionId: String,
    sessionType: NERoomSessionTypeEnum,
    callback: NECallback<Unit>?
  ) {
    launch {
      imRepository.clearUnreadCount(sessionId, sessionType, callback)
    }
  }

  override fun deleteSessionMessage(
    sessionId: String,
    sessionType: NERoomSessionTypeEnum,
    messageIdList: List<String>,
    callback: NECallback<Long>?
  ) {
    launch {
      imRepository.deleteSessionMessage(sessionId, sessionType, messageIdList, callback)
    }
  }

  override fun deleteAllSessionMessage(
    sessionId: String,
    sessionType: NERoomSessionTypeEnum,
    callback: NECallback<Unit>?
  ) {
    launch {
      imRepository.deleteAllSessionMessage(sessionId, sessionType, callback)
    }
  }

  override fun getSessionMessagesHistory(
    param: NERoomGetSessionMessagesHistoryParam,
    callback: NECallback<List<NERoomSessionMessage>>?
  ) {
    launch {
      imRepository.getSessionMessagesHistory(param, callback)
    }
  }

  /**
   * Subscribing only on the first initialization keeps re-initialization from starting a second
   * collector and registering each IM listener twice, which would deliver every event twice.
   */
  override fun onInitializeComplete(isFirstInitialize: Boolean) {
    if (isFirstInitialize) {
      startListeningChannelMessageEvents()
      startListeningSessionMessageEvents()
    }
  }

  /**
   * A null change still yields a session object: every field is null except unreadCount and time,
   * which fall back to 0.
   */
  private fun convertToRecentSessionMessage(sessionMessage: IMCustomSessionChange?): NERoomRecentSession {
    val session = NERoomRecentSession(
      sessionMessage?.sessionId,
      sessionMessage?.fromAccount,
      sessionMessage?.fromNick,
      sessionMessage?.sessionType,
      sessionMessage?.messageId,
      sessionMessage?.unreadCount ?: 0,
      sessionMessage?.attachment,
      sessionMessage?.time ?: 0
    )
    return session
  }

  /**
   * Only P2P messages are converted. The cast assumes a P2P-typed message is an
   * IMCustomSessionP2PMessage. Null input or any other session type returns null, so no deletion
   * is reported.
   */
  private fun convertToSessionMessage(sessionMessage: IMCustomSessionMessage?): NERoomSessionMessage? {
    when (sessionMessage?.sessionType) {
      NERoomSessionTypeEnum.P2P -> {
        val message = sessionMessage as IMCustomSessionP2PMessage
        return NERoomSessionMessage(
          message.sessionId,
          message.sessionType,
          message.messageId,
          message.attachment,
          message.time,
        )
      }

      else -> {
        return null
      }
    }
  }

  private fun startListeningChannelMessageEvents() {
    // Collects on the global scope, so the subscription is not tied to any scope of this service.
    // The try/catch sits inside collect, so a failing event is logged and skipped, and the flow
    // keeps being collected.
    CoroutineRunner.globalScope.launch {
      roomEventsRepository.roomEvents.collect {
        try {
          handleMessageEvents(it)
        } catch (e: Throwable) {
          RoomLog.e(TAG, "handle message event failed: $it", e)
        }
      }
    }
  }

  private fun startListeningSessionMessageEvents() {
    CoroutineRunner.globalScope.launch {
      sessionEventsRepository.sessionEvents.collect {
        try {
          handleSessionMessageEvents(it)
        } catch (e: Throwable) {
          RoomLog.e(TAG, "handle message event failed: $it", e)
        }
      }
    }
    imRepository.addSessionChangeListener(object : IMRecentSessionListener {
      override fun onReceiveIMRecentSessionMessage(messages: List<IMCustomSessionChange>) {
        try {
          // The whole batch is converted first and then delivered in a single
          // onSessionMessageRecentChanged call, so a conversion failure drops the entire batch.
          val msg = messages.map { convertToRecentSessionMessage(it) }
          RoomLog.i(TAG, "receive recent contact message: ${msg.javaClass.simpleName}")
          messageChannelListenerRegistry.notifyListeners { it.onSessionMessageRecentChanged(msg) }
        } catch (e: Throwable) {
          RoomLog.e(TAG, "handle session message  failed: $messages", e)
        }
      }
    })
    imRepository.addSessionDeletedListener(object : IMDeletedSessionMessageListener {
      override fun onDeleteSessionMessage(message: IMCustomSessionMessage?) {
        try {
          // A deleted message without a session id is not passed on to listeners.
          val msg = if (message?.sessionId == null) {
            null
          } else {
            message
          }
          RoomLog.i(TAG, "deleted recent contact message: ${msg?.javaClass?.simpleName}")
          // A null msg converts to null, so listeners are not notified.
          val convert = convertToSessionMessage(msg)
          convert?.let { deleted ->
            messageChannelListenerRegistry.notifyListeners { it.onSessionMessageDeleted(deleted) }
          }
        } catch (e: Throwable) {
          RoomLog.e(TAG, "handle session message  failed: $message", e)
        }
      }
    })
    imRepository.addSessionAllDeletedListener(object : IMAllDeletedSessionMessageListener {
      // Unlike the other listeners, this one has no try/catch, so a listener exception propagates
      // into IMRepository's caller.
      override fun onAllDeleteSessionMessage(sessionId: String, sessionType: NERoomSessionTypeEnum) {
        messageChannelListenerRegistry.notifyListeners { it.onSessionMessageAllDeleted(sessionId, sessionType) }
      }
    })
  }

  private fun handleSessionMessageEvents(event: SessionEvent): Unit {
    // Session events other than SessionCustomMessageEvent are ignored. A null data payload is
    // delivered as an empty string.
    if (event is SessionCustomMessageEvent) {
      RoomLog.i(TAG, "receive session custom passThrough message: $event")
      val message = when (event.sessionType) {
        NERoomSessionTypeEnum.P2P -> {
          NERoomSessionMessage(
            event.sessionId,
            event.sessionType,
            event.messageId,
            event.data ?: "",
            event.time
          )
        }

        else -> {
          //群等其他类型待支持
          NERoomSessionMessage(
            event.sessionId,
            event.sessionType,
            event.messageId,
            event.data ?: "",
            event.time
          )
        }
      }
      messageChannelListenerRegistry.notifyListeners { it.onSessionMessageReceived(message) }
    }
  }

  /**
   * Each room event kind maps to at most one NERoomCustomMessage. A null result means the event is
   * not forwarded. Any exception thrown by the casts below is caught and logged by the collector
   * in startListeningChannelMessageEvents.
   */
  private fun handleMessageEvents(event: RoomEvent) {
    RoomLog.i(TAG, " handleMessageEvents receive custom passThrough message: $event")
    val message = if (event is CustomMessageEvent) {
      RoomLog.i(TAG, "receive custom passThrough message: $event")
      when (event.cmd) {
        RoomEventDeserializer.TYPE_CUSTOM_PASS_THROUGH_MESSAGE -> {
          // Map payloads supply the content from message.body when message is a map, otherwise the
          // whole data map. The sender comes from operatorMember.userUuid. For example, data
          // {message:{body:"hi"}, operatorMember:{userUuid:"u1"}} gives sender "u1" and content
          // "hi". If data is not a map, its string form is the content and the sender is null.
          val msg = if (event.data is Map<*, *>) {
            event.data["message"].let {
              if (it is Map<*, *>) {
                // A missing or non-string body makes this cast throw, so the event is dropped.
                it["body"] as String
              } else {
                event.data
              }!!
            } to event.data["operatorMember"].let {
              if (it is Map<*, *>) {
                it["userUuid"] as? String
              } else null
            }
          } else event.data to null
          NERoomCustomMessage(
            msg.second, toJsonString(msg.first), event.roomUuid, event.cmd
          )
        }

        in RoomEventDeserializer.MESSAGE_CHANNEL_ROOMS_EVENT_CLIENT_RANGE -> {
          // This range requires a map payload whose message is a String. fromUserUuid becomes the
          // sender, and no room uuid is attached.
          event.data as Map<*, *>
          NERoomCustomMessage(
            event.data["fromUserUuid"] as String?,
            event.data["message"] as String,
            null,
            event.cmd
          )
        }

        in RoomEventDeserializer.MESSAGE_CHANNEL_CUSTOM_MESSAGE_EVENT_TYPE_RANGE -> {

          // In this range the sender is read from operatorMember.userUuid, and the event's room
          // uuid is kept.
          event.data as Map<*, *>
          NERoomCustomMessage(
            (event.data["operatorMember"] as Map<*, *>?)?.let { it["userUuid"] as String? },
            event.data["message"] as String,
            event.roomUuid,
            event.cmd
          )
        }

        else -> {
          // For any other command the whole payload becomes the content, with no sender.
          NERoomCustomMessage(
            null, toJsonString(event.data), event.roomUuid, event.cmd
          )
        }
      }
    } else if (event is MemberLeaveRoomEvent) {
      // The sender is the first member in the detail; an empty member list makes first() throw.
      // The content is the full detail as JSON.
      NERoomCustomMessage(
        event.detail.members.first().userUuid,
        gson.toJson(event.detail),
        event.roomUuid,
        event.cmd
      )
    } else if (event is MemberJoinRoomEvent) {
      NERoomCustomMessage(
        event.detail.members.first().userUuid,
        gson.toJson(event.detail),
        event.roomUuid,
        event.cmd
      )
    } else if (event is MemberAppInviteStateChangeEvent) {
      // Only the ERROR, CANCELED and REJECTED invite states are forwarded. Any other state yields
      // null and is dropped.
      if (event.detail.member.inviteState == NERoomMemberInviteState.ERROR
        || event.detail.member.inviteState == NERoomMemberInviteState.CANCELED
        || event.detail.member.inviteState == NERoomMemberInviteState.REJECTED
      ) {
        NERoomCustomMessage(
          event.detail.operatorMember?.userUuid,
          gson.toJson(event.detail),
          event.roomUuid,
          event.cmd
        )
      } else {
        null
      }
    } else if (event is RoomClosedEvent) {
      // Only the close reason is serialized as the content, not the full detail.
      NERoomCustomMessage(
        event.detail.operator?.userUuid,
        gson.toJson(event.detail.reason),
        event.roomUuid,
        event.cmd
      )
    } else {
      null
    }
    if (message != null) {
      messageChannelListenerRegistry.notifyListeners { it.onCustomMessageReceived(message) }
    }
  }

  private fun getMessageRepository(
    roomUuid: String?,
    injectedAuthorization: NEInjectedAuthorization?
  ): MessageRepository {
    // Agent mode applies only when both roomUuid and an injected authorization are given and the
    // room context is a RoomContextImpl flagged as agent mode. An unknown room counts as
    // non-agent.
    val isAgentMode = if (roomUuid == null || injectedAuthorization == null) {
      false
    } else {
      val roomContext = NERoomKit.instance.getRoomService().getRoomContext(roomUuid)
      (roomContext as? RoomContextImpl)?.isAgentMode ?: false
    }
    // Example: with an injected authorization in an agent-mode room, the provider pairs it with
    // the current SDK user authorization. In any other room the second argument is null. With no
    // injected authorization, the service's own provider is used unchanged.
    val authorizationProvider = if (injectedAuthorization == null) {
      authorizationProvider
    } else {
      InjectedAuthorizationProvider(
        injectedAuthorization,
        if (isAgentMode) {
          //agent 模式下，校验使用内置账号信息，其他模式下，校验使用用户提供的账号信息
          SDKContext.current.currentUserAuthorization
        } else {
          null
        }
      )
    }
    // The repository is requested from RepositoryCenter on every call, keyed with the chosen
    // provider.
    return RepositoryCenter.ofRepo(MessageRepository::class.java, authorizationProvider)
  }

  /**
   * A map becomes a JSON object and a String is returned as is. Any other value uses toString, so
   * a null value becomes the text "null".
   */
  private fun toJsonString(value: Any?): String {
    if (value is Map<*, *>) {
      return gson.toJson(value)
    } else {
      return value.toString()
    }
  }
}
