/*
 * Implements the room chat controller over two chatrooms, a common one and a waiting-room one,
 * whose ids are read live from RoomData on every access. Calls scoped to a chatroom first map
 * NEChatroomType to an id and answer CHATROOM_NOT_EXISTS when it is null. Otherwise they launch on
 * roomContextScope, check isSupported again and hand the work to IMRepository, NimRepository or
 * the CoroutineRunner launch helper. Many of these calls wrap the caller's callback in an
 * ApiEventCallback built with InRoomReporter. Outgoing messages carry an extension map naming the
 * sender and any receivers, which the incoming listener parses back. The listener is registered in
 * init only if a chatroom id exists at that moment, and destroy removes it before leaving.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType
import com.netease.nimlib.sdk.chatroom.constant.MemberType
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.NotificationType
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.corekit.im.model.NEHistoryMessageSearchOption
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NEChatroomMemberQueryType
import com.netease.yunxin.kit.roomkit.api.NEErrorCode
import com.netease.yunxin.kit.roomkit.api.NERoomChatController
import com.netease.yunxin.kit.roomkit.api.NERoomChatEventType
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage
import com.netease.yunxin.kit.roomkit.api.NERoomKit
import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomMember
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType
import com.netease.yunxin.kit.roomkit.api.model.NEMessageSearchOrder
import com.netease.yunxin.kit.roomkit.api.service.NERoomService
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomCustomMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomFileMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomImageMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomMessageListener
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomNotificationMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMChatroomTextMessage
import com.netease.yunxin.kit.roomkit.impl.im.IMRepository
import com.netease.yunxin.kit.roomkit.impl.model.NERoomHistoryMessageSearchOption
import com.netease.yunxin.kit.roomkit.impl.model.RoomCustomMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.RoomFileMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomImageMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberObserverImpl
import com.netease.yunxin.kit.roomkit.impl.model.RoomNotificationMessages
import com.netease.yunxin.kit.roomkit.impl.model.RoomTextMessages
import com.netease.yunxin.kit.roomkit.impl.repository.NimRepository
import com.netease.yunxin.kit.roomkit.impl.repository.RoomRepository
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.utils.RoomUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 互动消息控制实现类
 */
internal class NERoomChatControllerImpl(
    internal val roomData: RoomData,
    private val roomListenerRegistry: ListenerRegistry<NERoomListener>,
    private val imRepository: IMRepository,
    private val retrofitNimService: NimRepository,
    private val roomContextScope: CoroutineScope,
    private val roomApiReporter: InRoomReporter,
    internal val retrofitRoomService: RoomRepository
) : CoroutineRunner(), NERoomChatController, IDestroyable {

  /**
   * Captured once at construction, unlike the chatroom ids below. Only the server-side recall call
   * uses it.
   */
  private val roomUuid = roomData.roomUuid
  /**
   * Nothing else in this class reads or writes this value. It is exposed only through getIndex and
   * setIndex.
   */
  private var index: Int = 0

  /**
   * These getters run on every read, so a chatroom id that RoomData assigns or clears later is
   * seen at once. The common id is null whenever chatroomState itself is null.
   */
  private val chatroomId get() = roomData.chatroomState?.chatroomId
  private val waitingChatroomId get() = roomData.waitingRoomState.chatroomId

  /**
   * True when at least one of the two ids is non-empty. For example, a null common id with a
   * waiting id of "w1" gives true. A "" common id with a null waiting id gives false.
   */
  override fun isSupported(): Boolean {
    return !(chatroomId.isNullOrEmpty() && waitingChatroomId.isNullOrEmpty())
  }

  /**
   * Delegates to the typed overload with the common chatroom.
   */
  override fun joinChatroom(callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "joinChatroom")
    joinChatroom(NEChatroomType.COMMON, callback)
  }

  /**
   * The id is resolved before launching, so a missing id fails at once and uses the raw callback,
   * and no ApiEvent is recorded. On the launched path, the local member's name, avatar and
   * role-derived tags are sent as the join profile.
   */
  override fun joinChatroom(chatroomType: NEChatroomType, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "joinChatroom chatroomType = $chatroomType")
    val roomId = getChatroomIdByType(chatroomType)
    if (roomId != null) {
      roomContextScope.launch {
        val apiEvent = ApiEvent("joinChatroom")
        val eventCallback: NECallback<Unit> = ApiEventCallback(roomApiReporter, apiEvent, callback)
        // This check runs inside the coroutine, so it sees the ids as they are when the coroutine
        // runs rather than when the call was made.
        if (isSupported()) {
          imRepository.joinChatroom(
            roomId,
            roomData.localMember.name,
            roomData.localMember.avatar,
            RoomUtils.getChatroomTags(roomData.localMember.role.name),
            RoomUtils.getChatroomNotifyTags(),
            eventCallback
          )
        } else {
          // -1 is the code this class uses for "Feature unsupported" in every method that checks
          // isSupported.
          CallbackExt.onResult(eventCallback, -1, "Feature unsupported")
        }
      }
    } else {
      // A null callback simply skips the error report.
      callback?.let { CallbackExt.onResult(it, NEErrorCode.CHATROOM_NOT_EXISTS) }
    }
  }

  override fun leaveChatroom(callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "leaveChatroom")
    leaveChatroom(NEChatroomType.COMMON, callback)
  }

  /**
   * Unlike joinChatroom, this runs synchronously and reports success right after asking
   * IMRepository to leave. It does not wait for any result from the repository.
   */
  override fun leaveChatroom(chatroomType: NEChatroomType, callback: NECallback<Unit>?) {
    val apiEvent = ApiEvent("leaveChatroom chatroomType:$chatroomType")
    val eventCallback: NECallback<Unit> = ApiEventCallback(roomApiReporter, apiEvent, callback)
    val roomId = getChatroomIdByType(chatroomType)
    if (roomId != null) {
      imRepository.leaveChatroom(roomId)
      CallbackExt.successWith(eventCallback, Unit)
    } else {
      CallbackExt.onResult(eventCallback, NEErrorCode.CHATROOM_NOT_EXISTS)
    }
  }

  /**
   * Tags always go to the common chatroom id, whatever chatroom type is active. The callback is
   * passed straight through without an ApiEvent wrapper.
   */
  fun updateChatroomTags(tags: String, notifyTags: String?, callback: NECallback<Unit>?) {
    roomContextScope.launch {
      if (isSupported()) {
        imRepository.updateChatroomTags(chatroomId!!,tags,notifyTags,callback)
      } else {
        callback?.let { CallbackExt.onResult(it, -1, "Feature unsupported") }
      }
    }
  }

  override fun sendBroadcastTextMessage(message: String, callback: NECallback<NERoomChatMessage>?) {
    RoomLog.api(TAG, "sendBroadcastTextMessage: message=$message")
    this.sendBroadcastTextMessage(message, NEChatroomType.COMMON, callback)
  }

  /**
   * The broadcast form passes null receivers. That makes buildMessageExtension omit the receiver
   * list.
   */
  override fun sendBroadcastTextMessage(
    message: String,
    chatroomType: NEChatroomType,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendBroadcastTextMessage: message=$message chatroomType=$chatroomType")
    val apiEvent = ApiEvent("sendBroadcastTextMessage")
    val eventCallback: NECallback<NERoomChatMessage> = ApiEventCallback(roomApiReporter, apiEvent, callback)
    // The ApiEvent is built before the chatroom id is checked. So even the CHATROOM_NOT_EXISTS
    // failure goes through the wrapped callback.
    this.sendTextMessageInner(null, message, chatroomType, eventCallback)
  }

  override fun sendDirectTextMessage(
    userUuid: String,
    message: String,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendDirectTextMessage: userUuid=$userUuid")
    this.sendDirectTextMessage(userUuid, message, NEChatroomType.COMMON, callback)
  }

  /**
   * A direct message is a group message with a single receiver, wrapped as a one-element list.
   */
  override fun sendDirectTextMessage(
    userUuid: String,
    message: String,
    chatroomType: NEChatroomType,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendDirectTextMessage: userUuid=$userUuid chatroomType=$chatroomType")
    val apiEvent = ApiEvent("sendDirectTextMessage")
    apiEvent.addParam("userUuid", userUuid)
    val eventCallback: NECallback<NERoomChatMessage> = ApiEventCallback(roomApiReporter, apiEvent, callback)
    this.sendTextMessageInner(listOf(userUuid), message, chatroomType, eventCallback)
  }

  override fun sendGroupTextMessage(
    userUuids: List<String>,
    message: String,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendGroupTextMessage: userUuids=$userUuids")
    this.sendGroupTextMessage(userUuids, message, NEChatroomType.COMMON, callback)
  }

  override fun sendGroupTextMessage(
    userUuids: List<String>,
    message: String,
    chatroomType: NEChatroomType,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendGroupTextMessage: userUuids=$userUuids chatroomType=$chatroomType")
    val apiEvent = ApiEvent("sendGroupTextMessage")
    apiEvent.addParam("userUuids", userUuids)
    val eventCallback: NECallback<NERoomChatMessage> = ApiEventCallback(roomApiReporter, apiEvent, callback)
    this.sendTextMessageInner(userUuids, message, chatroomType, eventCallback)
  }

  /**
   * This is the shared path for all three text send forms. The receivers are given both as an
   * argument and, through buildMessageExtension, inside the extension map, so that receiving
   * clients can read them from the sender extension.
   */
  private fun sendTextMessageInner(
    receivers: List<String>?,
    message: String,
    chatroomType: NEChatroomType,
    callback: NECallback<NERoomChatMessage>?
  ) {
    // A null id fails before any coroutine starts.
    val roomId = getChatroomIdByType(chatroomType)
    if (roomId != null) {
      roomContextScope.launch {
        if (isSupported()) {
          imRepository.sendChatroomTextMessage(
            roomId,
            receivers,
            message,
            buildMessageExtension(receivers),
            chatroomType,
            callback
          )
        } else {
          callback?.let { CallbackExt.onResult(it, -1, "Feature unsupported") }
        }
      }
    } else {
      callback?.let { CallbackExt.onResult(it, NEErrorCode.CHATROOM_NOT_EXISTS) }
    }
  }

  fun getIndex(): Int {
    return index
  }

  fun setIndex(value: Int) {
    index = value
  }

  override fun sendImageMessage(
    messageUuid: String,
    imagePath: String,
    userUuids: List<String>,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(
      TAG,
      "sendImageMessage: userUuids=" + userUuids + ", filePath=" + imagePath
    )
    this.sendImageMessage(messageUuid, imagePath, userUuids, NEChatroomType.COMMON, callback)
  }

  /**
   * Both the receiver list and the extension come from userUuids. An empty list leaves the
   * extension with only the sender.
   */
  override fun sendImageMessage(
    messageUuid: String,
    imagePath: String,
    userUuids: List<String>,
    chatroomType: NEChatroomType,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(
      TAG,
      "sendImageMessage: userUuids=" + userUuids + ", filePath=" + imagePath + " chatroomType=" + chatroomType
    )
    // The ApiEvent is created only after a chatroom id has been found. A missing id therefore
    // reports to the raw callback with no event.
    val roomId = getChatroomIdByType(chatroomType)
    if (roomId != null) {
      roomContextScope.launch {
        val event = ApiEvent("sendImageMessage")
        event.addParam("imagePath", imagePath)
        event.addParam("messageUuid", messageUuid)
        val eventCallback: NECallback<NERoomChatMessage> = ApiEventCallback(roomApiReporter, event, callback)
        if (isSupported()) {
          imRepository.sendChatroomImageMessage(
            roomId,
            userUuids,
            messageUuid,
            imagePath,
            buildMessageExtension(userUuids),
            chatroomType,
            eventCallback
          )
        } else {
          CallbackExt.onResult(eventCallback, -1, "Feature unsupported")
        }
      }
    } else {
      callback?.let { CallbackExt.onResult(it, NEErrorCode.CHATROOM_NOT_EXISTS) }
    }
  }

  /**
   * Delegates to the typed overload with the common chatroom.
   */
  override fun sendFileMessage(
    messageUuid: String,
    filePath: String,
    userUuids: List<String>,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendFileMessage: userUuids=" + userUuids + ", filePath=" + filePath)
    this.sendFileMessage(messageUuid, filePath, userUuids, NEChatroomType.COMMON, callback)
  }

  /**
   * Works the same way as sendImageMessage, but also records userUuids on the ApiEvent and calls
   * the file upload on IMRepository.
   */
  override fun sendFileMessage(
    messageUuid: String,
    filePath: String,
    userUuids: List<String>,
    chatroomType: NEChatroomType,
    callback: NECallback<NERoomChatMessage>?
  ) {
    RoomLog.api(TAG, "sendFileMessage: userUuids=" + userUuids + ", filePath=" + filePath + " chatroomType=" + chatroomType)

    val roomId = getChatroomIdByType(chatroomType)
    if (roomId != null) {
      roomContextScope.launch {
        val event = ApiEvent("sendFileMessage")
        event.addParam("filePath", filePath)
        event.addParam("messageUuid", messageUuid)
        event.addParam("userUuids", userUuids)
        val eventCallback: NECallback<NERoomChatMessage> = ApiEventCallback(roomApiReporter, event, callback)
        if (isSupported()) {
          imRepository.sendChatroomFileMessage(
            roomId,
            userUuids,
            messageUuid,
            filePath,
            buildMessageExtension(userUuids),
            chatroomType,
            eventCallback
          )
        } else {
          CallbackExt.onResult(eventCallback, -1, "Feature unsupported")
        }
      }
    } else {
      callback?.let { CallbackExt.onResult(it, NEErrorCode.CHATROOM_NOT_EXISTS) }
    }
  }

  /**
   * No chatroom id is resolved here; the message is looked up by uuid alone. The false flag is
   * passed through to IMRepository as is.
   */
  override fun downloadAttachment(messageUuid: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "Download attachment: messageUuid=$messageUuid")
    val event = ApiEvent("downloadAttachment")
    event.addParam("messageUuid", messageUuid)
    val eventCallback: NECallback<Unit> = ApiEventCallback(roomApiReporter, event, callback)
    if (isSupported()) {
      imRepository.downloadAttachment(messageUuid, false, eventCallback)
    } else {
      CallbackExt.onResult(eventCallback, -1, "Feature unsupported")
    }
  }

  /**
   * This is the counterpart of downloadAttachment. It applies the same isSupported check and the
   * same ApiEvent wrapping.
   */
  override fun cancelDownloadAttachment(messageUuid: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "Cancel download attachment: messageUuid=$messageUuid")
    val event = ApiEvent("cancelDownloadAttachment")
    event.addParam("messageUuid", messageUuid)
    val eventCallback: NECallback<Unit> = ApiEventCallback(roomApiReporter, event, callback)
    if (isSupported()) {
      imRepository.cancelDownloadAttachment(messageUuid, eventCallback)
    } else {
      CallbackExt.onResult(eventCallback, -1, "Feature unsupported")
    }
  }

  /**
   * Builds the map that incoming messages decode with parseChatroomMessageExtension. Null
   * receivers give {fromAccount: local uuid}. The list ["u1","u2"] also adds toAccounts:
   * ["u1","u2"].
   */
  private fun buildMessageExtension(receivers: List<String>?): HashMap<String, Any> {
    val extension = HashMap<String, Any>()
    extension[EXTENSION_KEY_FROM_ACCOUNT] = roomData.localMember.userUuid
    // An empty list is treated like null, so broadcasts and empty receiver lists produce the same
    // extension.
    if (receivers.isNullOrEmpty().not()) {
      extension[EXTENSION_KEY_TO_ACCOUNTS] = receivers!!
    }
    return extension
  }

  /**
   * Defaults to the common chatroom and no paging anchor.
   */
  override fun fetchChatroomMembers(
    type: NEChatroomMemberQueryType,
    limit: Int,
    callback: NECallback<List<NEChatroomMember>>
  ) {
    RoomLog.api(TAG, "fetchChatroomMembers: type=$type, limit=$limit")
    fetchChatroomMembers(type, limit, NEChatroomType.COMMON, callback)
  }

  override fun fetchChatroomMembers(
    type: NEChatroomMemberQueryType,
    limit: Int,
    roomType: NEChatroomType,
    callback: NECallback<List<NEChatroomMember>>
  ) {
    RoomLog.api(TAG, "fetchChatroomMembers: type=$type, limit=$limit, roomType=$roomType")

    // An empty lastMember means the first page; the member fetch below then starts from time 0.
    this.fetchChatroomMembers(type, limit, roomType, "", callback)
  }

  /**
   * lastMember is the account id of the last member on the previous page. Paging works on that
   * member's timestamp, not on a count offset.
   */
  override fun fetchChatroomMembers(
    type: NEChatroomMemberQueryType,
    limit: Int,
    roomType: NEChatroomType,
    lastMember: String,
    callback: NECallback<List<NEChatroomMember>>
  ) {
    RoomLog.api(
      TAG,
      "fetchChatroomMembers: type=$type, limit=$limit, roomType=$roomType, lastMember=$lastMember"
    )
    val roomId = getChatroomIdByType(roomType)
    if (roomId != null) {
      roomContextScope.launch {
        val event = ApiEvent("fetchChatroomMembers")
        event.addParam("type", type)
        event.addParam("limit", limit)
        val eventCallback: NECallback<List<NEChatroomMember>> =
          ApiEventCallback(roomApiReporter, event, callback)
        // The when covers every NEChatroomMemberQueryType case, so adding a new type will fail to
        // compile until it gets its own mapping here.
        val memberQueryType = when (type) {
          NEChatroomMemberQueryType.GUEST_ASC -> MemberQueryType.GUEST_ASC
          NEChatroomMemberQueryType.GUEST_DESC -> MemberQueryType.GUEST_DESC
          NEChatroomMemberQueryType.NORMAL -> MemberQueryType.NORMAL
          NEChatroomMemberQueryType.ONLINE_NORMAL -> MemberQueryType.ONLINE_NORMAL
        }
        // Without an anchor, the fetch goes straight to realFetchMembers with a null member, which
        // gives a time of 0.
        if (lastMember.isNullOrEmpty()) {
          realFetchMembers(roomId, memberQueryType, null, limit, eventCallback)
        } else {
          // The anchor account must first be looked up as a ChatRoomMember so that its timestamp
          // can be read. If the lookup succeeds but returns no member, firstOrNull gives null and
          // paging restarts from time 0. A lookup error is passed on unchanged.
          imRepository.fetchChatRoomMembersByIds(
            roomId,
            listOf(lastMember.orEmpty()),
            // resolve the anchor member first, then page from it
            object : NECallback<List<ChatRoomMember>> {
              override fun onResult(code: Int, message: String?, data: List<ChatRoomMember>?) {
                if (code == 0) {
                  realFetchMembers(roomId, memberQueryType, data?.firstOrNull(), limit, eventCallback)
                } else {
                  eventCallback.onResult(code, message, null)
                }
              }
            }
          )
        }
      }
    } else {
      callback?.let { CallbackExt.onResult(it, NEErrorCode.CHATROOM_NOT_EXISTS) }
    }
  }

  /**
   * Turns the anchor member into the time cursor that IMRepository.fetchChatRoomMembers pages
   * from. Results are converted back through RealFetchMembersCallback.
   */
  fun realFetchMembers(
    chatroomId: String,
    type: MemberQueryType,
    lastMember: ChatRoomMember?,
    limit: Int,
    eventCallback: NECallback<List<NEChatroomMember>>
  ) {
    // Guests and anonymous members are keyed by enterTime, and every other known member type by
    // updateTime. For example, a GUEST anchor with an enterTime of 1700 pages from 1700, while a
    // null or UNKNOWN type falls back to 0.
    val time: Long = if (lastMember == null) {
      0
    } else when (lastMember.memberType) {
      null, MemberType.UNKNOWN -> 0
      MemberType.GUEST, MemberType.ANONYMOUS -> lastMember.enterTime
      else -> lastMember.updateTime
    }
    // A new coroutine is launched here because this method can be reached from the repository
    // callback above, outside any coroutine.
    roomContextScope.launch{
      imRepository.fetchChatRoomMembers(
        chatroomId,
        type,
        time,
        limit,
        RealFetchMembersCallback(eventCallback)
      )
    }
  }

  /**
   * Muting runs as a suspend call through the CoroutineRunner launch helper. That helper receives
   * the caller's callback directly, without an ApiEvent wrapper.
   */
  override fun banMemberChat(
    userUuid: String,
    duration: Long,
    notifyExt: String,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api(
      TAG,
      "banMemberChat: userUuids=$userUuid, duration=$duration，notifyExt=$notifyExt，callback=$callback"
    )
    roomContextScope.launch {
      if (isSupported()) {
        // The qualified launch picks CoroutineRunner.launch(callback) on this controller, not
        // CoroutineScope.launch on the enclosing coroutine.
        this@NERoomChatControllerImpl.launch(callback) {
          muteMemberChat(userUuid, duration, notifyExt)
        }
      } else {
        callback?.let { CallbackExt.onResult(it, -1, "Feature unsupported") }
      }
    }
  }

  /**
   * Mirrors banMemberChat, but calls unmuteMemberChat, which takes no duration.
   */
  override fun unbanMemberChat(userUuid: String, notifyExt: String, callback: NECallback<Unit>?) {
    RoomLog.api(
      TAG,
      "unbanMemberChat: userUuids=$userUuid，notifyExt=$notifyExt，callback=$callback"
    )
    roomContextScope.launch {
      if (isSupported()) {
        this@NERoomChatControllerImpl.launch(callback) {
          unmuteMemberChat(userUuid, notifyExt)
        }
      } else {
        callback?.let { CallbackExt.onResult(it, -1, "Feature unsupported") }
      }
    }
  }

  /**
   * Builds the list from the room context's cached members rather than querying the chatroom.
   * Remote members come first, and the local member is added last if banned.
   */
  override fun getChatBannedMembers(callback: NECallback<List<NERoomMember>>) {
    RoomLog.api(
      TAG,
      "getChatBannedMembers，callback=$callback"
    )
    roomContextScope.launch {
      if (isSupported()) {
        // The room context is fetched by this controller's roomUuid and cast to RoomContextImpl to
        // reach remoteMembers. The !! and the cast both throw if either assumption does not hold.
        val roomContext = NERoomKit.getInstance().getService(NERoomService::class.java)!!.getRoomContext(roomData.roomUuid)
        roomContext as RoomContextImpl
        val list = mutableListOf<NERoomMember>()
        val remoteMembers = roomContext.remoteMembers
        for (member in remoteMembers){
          if (member.isChatBanned){
            list.add(member)
          }
        }
        if (roomContext.localMember.isChatBanned){
          list.add(roomContext.localMember)
        }
        callback.onResult(0, "", list)
      } else {
        CallbackExt.onResult(callback, -1, "Feature unsupported")
      }
    }
  }

  /**
   * The log line prints the common chatroom id even when options target the waiting room. The
   * query itself uses the id resolved from options.chatroomType.
   */
  override fun fetchChatroomHistoryMessages(
    options: NERoomHistoryMessageSearchOption,
    callback: NECallback<List<NERoomChatMessage>>
  ) {
    RoomLog.api(TAG, "fetchChatroomHistoryMessages: chatroomId=$chatroomId, options=$options")
    val roomId = getChatroomIdByType(options.chatroomType)
    if (roomId != null) {
      roomContextScope.launch {
        imRepository.fetchChatroomHistoryMessages(
          roomId,
          NEHistoryMessageSearchOption(
            options.startTime, options.limit, when(options.order){
              // FORWARD maps to older messages and BACKWARD to newer ones. Only text, file, image
              // and notification message types are requested.
              NEMessageSearchOrder.FORWARD->QueryDirectionEnum.QUERY_OLD
              NEMessageSearchOrder.BACKWARD->QueryDirectionEnum.QUERY_NEW
            },
            arrayOf(MsgTypeEnum.text, MsgTypeEnum.file, MsgTypeEnum.image,
            MsgTypeEnum.notification)
          ),
          options.chatroomType,
          object : NECallback<List<NERoomChatMessage>> {
            override fun onResult(code: Int, message: String?, data: List<NERoomChatMessage>?) {
              callback?.onResult(code, message, data)
            }
          }
        )
      }
    } else {
      callback?.let { CallbackExt.onResult(it, NEErrorCode.CHATROOM_NOT_EXISTS) }
    }
  }

  /**
   * Defaults to the common chatroom.
   */
  override fun recallChatroomMessage(
    messageUuid: String,
    messageTime: Long,
    callback: NECallback<Unit>
  ) {
    RoomLog.api("RtcControllerImpl", "recallChatroomMessage")

    this.recallChatroomMessage(
      messageUuid,
      messageTime,
      NEChatroomType.COMMON,
      callback
    )
  }

  /**
   * The recall goes through NimRepository with both the room uuid and the chatroom id, not through
   * IMRepository.
   */
  override fun recallChatroomMessage(
    messageUuid: String,
    messageTime: Long,
    chatroomType: NEChatroomType,
    callback: NECallback<Unit>
  ) {
    RoomLog.api("RtcControllerImpl", "recallChatroomMessage chatroomType=$chatroomType")

    val roomId = getChatroomIdByType(chatroomType)
    if (roomId != null) {
      roomContextScope.launch {
        if(isSupported()){
          this@NERoomChatControllerImpl.launch(callback) {
            retrofitNimService.recallChatroomMessage(roomUuid,roomId,messageUuid, messageTime)
          }
        } else {
          callback?.let { CallbackExt.onResult(it, -1, "Feature unsupported") }
        }
      }
    } else {
      callback?.let { CallbackExt.onResult(it, NEErrorCode.CHATROOM_NOT_EXISTS) }
    }
  }

  /**
   * The nickname is updated separately in each chatroom that currently has an id, so both are
   * updated when both ids exist.
   */
  internal fun updateMyChatroomNickname(nickname:String){
    chatroomId?.let {
      updateChatroomInfo(it, nickname)
    }
    waitingChatroomId?.let {
      updateChatroomInfo(it, nickname)
    }
  }

  /**
   * The isSupported check runs again inside the coroutine. When no id remains at that point, the
   * update is silently skipped.
   */
  private fun updateChatroomInfo(chatroomId: String,nickname: String){
    roomContextScope.launch{
      if(isSupported()){
        imRepository.updateMyChatroomInfo(chatroomId,nickname)
      }
    }
  }

  /**
   * Either branch can return null: the common id when chatroomState or its id is null, and the
   * waiting id when it is unset.
   */
  private fun getChatroomIdByType(roomType:NEChatroomType):String?{
    return when(roomType){
      NEChatroomType.COMMON->chatroomId
      NEChatroomType.WAITING_ROOM->waitingChatroomId
    }
  }

  /**
   * Declared before the init block on purpose: Kotlin runs property initializers and init blocks
   * in source order, so this listener is already set when init registers it.
   */
  private val messageListener: IMChatroomMessageListener = object : IMChatroomMessageListener {
    override fun onReceiveIMChatroomMessage(
      chatroomId: String,
      messages: List<IMChatroomMessage>
    ) {
      // Each batch is labeled by comparing its chatroom id with the live ids. If both ids are
      // equal, COMMON wins, and batches for any other chatroom are dropped whole.
      val type: NEChatroomType = if (this@NERoomChatControllerImpl.chatroomId == chatroomId) {
        NEChatroomType.COMMON
      } else if (this@NERoomChatControllerImpl.waitingChatroomId == chatroomId) {
        NEChatroomType.WAITING_ROOM
      } else {
        return
      }

      val chatroomMessages: MutableList<NERoomChatMessage> = ArrayList()
      for (message in messages) {
        //分解消息-扩展字段
        val (fromAccount, toAccounts) = parseChatroomMessageExtension(message.senderExtension)
        // The IM nickname is preferred. When it is null or empty, the sender account parsed from
        // the extension is looked up in roomData.uid2members, and "" is used if that lookup also
        // fails.
        var senderNick = message.fromNick ?: ""
        if (senderNick.isEmpty()) {
          val member =
            roomData.uid2members[fromAccount]
          if (member != null) {
            senderNick = member.name ?: ""
          }
        }
        // Message types not matched below leave this null, so they are skipped and never reach
        // listeners.
        var messageItem: NERoomChatMessage? = null
        if (message is IMChatroomTextMessage) {
          messageItem = RoomTextMessages(
            message.uuid,
            fromAccount,
            senderNick,
            message.fromAvatar,
            toAccounts,
            message.text,
            message.time,
            type
          )
        } else if (message is IMChatroomCustomMessage) {
          messageItem = RoomCustomMessages(
            message.uuid,
            fromAccount,
            senderNick,
            message.fromAvatar,
            toAccounts,
            message.attachStr,
            message.time,
            type
          )
        } else if (message is IMChatroomImageMessage) {
          messageItem = RoomImageMessages(
            message.uuid,
            fromAccount,
            senderNick,
            message.fromAvatar,
            toAccounts,
            message.time,
            message.displayName,
            message.extension,
            message.md5,
            message.url,
            message.size,
            message.thumbPath,
            message.path,
            message.width,
            message.height,
            type
          )
        } else if (message is IMChatroomFileMessage) {
          messageItem = RoomFileMessages(
            message.uuid,
            fromAccount,
            senderNick,
            message.fromAvatar,
            toAccounts,
            message.time,
            message.displayName,
            message.extension,
            message.md5,
            message.url,
            message.size,
            message.thumbPath,
            message.path,
            type
          )
        } else if (message is IMChatroomNotificationMessage) {
          // Only member enter, member exit and recall are mapped. Every other notification type
          // becomes UNDEFINED but is still delivered.
          val eventType = when (message.notificationType) {
            NotificationType.ChatRoomMemberIn -> NERoomChatEventType.ENTER
            NotificationType.ChatRoomMemberExit -> NERoomChatEventType.EXIT
            NotificationType.ChatRoomRecall -> NERoomChatEventType.RECALL
            else -> NERoomChatEventType.UNDEFINED
          }
          messageItem = RoomNotificationMessages(
            message.uuid,
            fromAccount,
            senderNick,
            message.fromAvatar,
            toAccounts,
            message.time,
            eventType,
            message.fromAccount?.let {
              RoomMemberObserverImpl(
                  it,
                message.fromNick ?: ""
              )
            },
            message.toAccounts?.map {
              // Each nickname is picked by the account's index in toAccounts, so a duplicated
              // account always takes the nickname at its first position. A null toNicks gives "".
              RoomMemberObserverImpl(
                it,
                message.toNicks?.get(message.toAccounts!!.indexOf(it)) ?: ""
              )
            },
            message.recalledMessageId,
            type
          )
        }
        // Null results from unmatched types are left out here.
        if (messageItem != null) {
          chatroomMessages.add(messageItem)
        }
      }

      // Listeners are called once per batch, and only if at least one message was converted.
      if (chatroomMessages.isNotEmpty()) {
        roomListenerRegistry.notifyListeners { it.onReceiveChatroomMessages(chatroomMessages) }
      }
    }

    // Progress is forwarded to listeners as is, with no check of chatroom or type.
    override fun onIMMessageAttachmentProgress(
      messageUuid: String,
      transferred: Long,
      total: Long
    ) {
      roomListenerRegistry.notifyListeners {
        it.onChatroomMessageAttachmentProgress(
          messageUuid,
          transferred,
          total
        )
      }
    }
  }

  /**
   * Registration depends on the ids at construction time. A controller built before either id
   * exists never registers, even if an id appears later.
   */
  init {
    if (isSupported()) {
      imRepository.addChatroomMessageListener(messageListener)
    }
  }

  /**
   * The listener is removed first, so nothing is delivered while the controller leaves the
   * chatroom.
   */
  override fun destroy(){
    imRepository.removeChatroomMessageListener(messageListener)
    leaveChatroom()
  }

  /**
   * The two extension keys are shared between buildMessageExtension, which writes them, and
   * parseChatroomMessageExtension, which reads them.
   */
  companion object {
    private const val TAG = "RoomChatController"
    const val EXTENSION_KEY_FROM_ACCOUNT = "fromAccount"
    const val EXTENSION_KEY_TO_ACCOUNTS = "toAccounts"

    /**
     * Reads back the sender and receivers written by buildMessageExtension. A null map or a
     * missing sender gives "". For example, a null map gives the pair ("", null).
     */
    fun parseChatroomMessageExtension(remoteExtension: Map<String, Any>?): Pair<String, List<String>?> {
      val fromAccount = remoteExtension?.get(EXTENSION_KEY_FROM_ACCOUNT) as String? ?: ""
      // This cast is unchecked: a non-list value throws, but a list holding non-string elements is
      // not rejected here.
      val toAccounts = remoteExtension?.get(EXTENSION_KEY_TO_ACCOUNTS) as List<String>?
      return Pair(fromAccount, toAccounts)
    }
  }
}
