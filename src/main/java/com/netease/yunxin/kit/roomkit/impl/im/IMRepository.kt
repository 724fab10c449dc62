package com.netease.yunxin.kit.roomkit.impl.im

import android.content.Context
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.yunxin.kit.corekit.im.model.NEHistoryMessageSearchOption
import com.netease.yunxin.kit.corekit.im.model.NEHistoryMessageSearchOptionByTags
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage
import com.netease.yunxin.kit.roomkit.api.NERoomKitOptions
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType
import com.netease.yunxin.kit.roomkit.api.model.NEIMServerConfig
import com.netease.yunxin.kit.roomkit.api.model.NERoomGetSessionMessagesHistoryParam
import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum
import com.netease.yunxin.kit.roomkit.api.service.NEFileTransferListener
import com.netease.yunxin.kit.roomkit.api.service.NERoomSessionMessage
import com.netease.yunxin.kit.roomkit.impl.repository.BaseRepository
import java.io.File

/**
 * IM Repository
 */
interface IMRepository : BaseRepository {

    /**
     * Evaluated once, when this companion is first loaded. It stores whatever
     * IMRepositoryImpl.version holds at that moment, so IMRepository.version can be read without
     * an instance.
     */
    companion object {
        /** IM module version name */
        val version: String = IMRepositoryImpl.version
    }

    /**
     * Add authentication status listener
     * 添加鉴权状态监听器
     *
     * @param listener IM authentication listener 即时通讯鉴权监听器
     */
    fun addAuthListener(listener: IMAuthListener)

    /**
     * Remove authentication status listener
     * 移除鉴权状态监听器
     *
     * @param listener IM authentication listener 即时通讯鉴权监听器
     */
    fun removeAuthListener(listener: IMAuthListener)

    /**
     * Add chatroom message listener
     * 添加聊天室消息监听器
     *
     * @param listener IM chatroom message listener 即时通讯聊天室消息监听器
     */
    fun addChatroomMessageListener(listener: IMChatroomMessageListener)

    /**
     * Remove chatroom message listener
     * 移除聊天室消息监听器
     *
     * @param listener IM chatroom message listener 即时通讯聊天室消息监听器
     */
    fun removeChatroomMessageListener(listener: IMChatroomMessageListener)

    /**
     * Add IM message deleted listener
     * 添加IM消息删除监听器
     *
     * @param listener IM message deleted listener 即时通讯消息删除监听器
     */
    fun addSessionDeletedListener(listener: IMDeletedSessionMessageListener)

    /**
     * Remove IM message deleted listener
     * 移除IM消息删除监听器
     *
     * @param listener IM message deleted listener 即时通讯消息删除监听器
     */
    fun removeSessionDeletedListener(listener: IMDeletedSessionMessageListener)

    /**
     * Add IM all messages deleted listener
     * 添加IM 所有消息删除监听器
     *
     * @param listener IM all messages deleted listener 即时通讯所有消息删除监听器
     */
    fun addSessionAllDeletedListener(listener: IMAllDeletedSessionMessageListener)

    /**
     * Remove IM all messages deleted listener
     * 移除IM 所有消息删除监听器
     *
     * @param listener IM all messages deleted listener 即时通讯所有消息删除监听器
     */
    fun removeSessionAllDeletedListener(listener: IMAllDeletedSessionMessageListener)

    /**
     * Add IM recent session listener
     * 添加IM最近会话监听器
     *
     * @param listener IM recent session listener 即时通讯最近会话监听器
     */
    fun addSessionChangeListener(listener: IMRecentSessionListener)

    /**
     * Remove IM recent session listener
     * 移除IM最近会话监听器
     *
     * @param listener IM recent session listener 即时通讯最近会话监听器
     */
    fun removeSessionChangeListener(listener: IMRecentSessionListener)

    /**
     * Add file transfer listener
     * 添加文件传输监听器
     *
     * @param listener File transfer listener 文件传输监听器
     */
    fun addFileTransferListener(listener: NEFileTransferListener)

    /**
     * Remove file transfer listener
     * 移除文件传输监听器
     *
     * @param listener File transfer listener 文件传输监听器
     */
    fun removeFileTransferListener(listener: NEFileTransferListener)

    /**
     * Observe pass through data
     * 监听透传数据
     *
     * @param action Callback for passthrough data 透传数据回调
     */
    fun observePassThroughData(action: ((String) -> Unit)?)

    /**
     * Observe receive session data
     * 监听接收会话数据
     *
     * @param action func (List<IMCustomSessionMessage>) Callback for receive session data 接收会话数据回调
     */
    fun observeReceiveSessionData(action: ((List<IMCustomSessionMessage>) -> Unit)?)

    /**
     * Initializes the IM module.
     * 初始化IM模块
     *
     * @param context Application context 应用程序上下文
     * @param roomKitOptions Room kit options Room kit 配置项
     * @param serverConfig IM server config IM 服务器配置
     * @param callback Callback for result of initialization 初始化结果回调
     */
    fun initialize(
        context: Context,
        roomKitOptions: NERoomKitOptions,
        serverConfig: NEIMServerConfig?,
        callback: NECallback<Unit>
    )

    /**
     * Log in to the IM module with a specific account and static token.
     * 使用特定的账号和静态 token 登录 IM 模块
     *
     * @param account IM account 即时通讯账号
     * @param imStaticToken IM static token 即时通讯静态 token
     * @param appKey IM AppKey
     * @param callback Callback for result of login 登录结果回调
     */
    fun login(account: String, imStaticToken: String, appKey: String, callback: NECallback<Unit>)

    /**
     * Log in to the IM module with a specific account, static token and auth type.
     * 使用特定的账号、静态 token 和 AuthType 登录 IM 模块
     *
     * @param account IM account 即时通讯账号
     * @param imStaticToken IM static token 即时通讯静态 token
     * @param appKey IM AppKey
     * @param authType IM auth type IM鉴权方式
     * @param callback Callback for result of login 登录结果回调
     */
    fun loginByAuthType(account: String, imStaticToken: String, appKey: String, authType: String?, callback: NECallback<Unit>)

    /**
     * Log out from the IM module.
     * 从 IM 模块注销
     */
    fun logout()

    /**
     * Join a chatroom with the specified chatroom ID.
     * 使用指定的聊天室 ID 加入聊天室
     *
     * @param chatroomId Chatroom ID 聊天室 ID
     * @param nickname Nickname in the chatroom 聊天室内昵称
     * @param avatar Avatar in the chatroom 聊天室内头像
     * @param tags Tag information 标签信息
     * @param notifyTargetTags Notification target tags 通知目标标签
     * @param callback Callback for result of joining the chatroom 加入聊天室结果回调
     */
    suspend fun joinChatroom(
        chatroomId: String,
        nickname: String?,
        avatar: String?,
        tags: String?,
        notifyTargetTags: String?,
        callback: NECallback<Unit>?
    )

    /**
     * Update the tag and notification information of the chatroom.
     * 更新聊天室标签和通知信息
     *
     * @param chatroomId Chatroom ID 聊天室 ID
     * @param tags Tag information 标签信息
     * @param notifyTargetTags Notification target tags 通知目标标签
     * @param callback Callback for result of updating the chatroom info 更新聊天室信息结果回调
     */
    suspend fun updateChatroomTags(
        chatroomId: String?,
        tags: String?,
        notifyTargetTags: String?,
        callback: NECallback<Unit>?
    )

    /**
     * Leave the chatroom with the specified chatroom ID.
     * 使用指定的聊天室 ID 离开聊天室
     *
     * @param chatroomId Chatroom ID 聊天室 ID
     */
    fun leaveChatroom(chatroomId: String)

    /**
     * Upload a file to the IM server.
     * 上传文件到 IM 服务器
     *
     * @param file The file to be uploaded 要上传的文件
     * @param mimeType The MIME type of the file 文件 MIME 类型
     * @param callback The callback for the result of the file upload 文件上传结果回调
     */
    suspend fun uploadFile(file: File?, mimeType: String?, callback: NECallback<String>?)

    /**
     * Upload log files to the IM server.
     * 上传日志文件到 IM 服务器
     *
     * @param callback The callback for the result of the log file upload 日志文件上传结果回调
     */
    suspend fun uploadLogs(callback: NECallback<String>?)

    /**
     * Send a text message to other users in the chatroom.
     * 发送文本消息到聊天室内其他用户
     *
     * @param chatroomId Chatroom ID 聊天室 ID
     * @param receivers Receiver accounts 接收者账号列表
     * @param message Content of the message 消息内容
     * @param senderExtension Sender extension 发送者扩展信息
     * @param chatroomType Chatroom type 聊天室类型
     * @param callback Callback for result of sending chatroom text message 发送聊天室文本消息结果回调
     */
    suspend fun sendChatroomTextMessage(
        chatroomId: String,
        receivers: List<String>?,
        message: String,
        senderExtension: Map<String, Any>? = null,
        chatroomType: NEChatroomType?,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * Send a chatroom image message to other users in the chatroom.
     * 发送聊天室图片消息到聊天室内其他用户
     *
     * @param chatroomId Chatroom ID 聊天室 ID
     * @param receivers Receiver accounts 接收者账号列表
     * @param messageKey Message key 消息 key
     * @param imagePath Image path 图片路径
     * @param senderExtension Sender extension 发送者扩展信息
     * @param chatroomType Chatroom type 聊天室类型
     * @param callback Callback for result of sending chatroom image message 发送聊天室图片消息结果回调
     */
    suspend fun sendChatroomImageMessage(
        chatroomId: String,
        receivers: List<String>?,
        messageKey: String?,
        imagePath: String,
        senderExtension: Map<String, Any>? = null,
        chatroomType: NEChatroomType?,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * Send a chatroom file message to other users in the chatroom.
     * 发送聊天室文件消息到聊天室内其他用户
     *
     * @param chatroomId Chatroom ID 聊天室 ID
     * @param receivers Receiver accounts 接收者账号列表
     * @param messageKey Message key 消息 key
     * @param filePath File path 文件路径
     * @param senderExtension Sender extension 发送者扩展信息
     * @param chatroomType Chatroom type 聊天室类型
     * @param callback Callback for result of sending chatroom file message 发送聊天室文件消息结果回调
     */
    suspend fun sendChatroomFileMessage(
        chatroomId: String,
        receivers: List<String>?,
        messageKey: String?,
        filePath: String,
        senderExtension: Map<String, Any>? = null,
        chatroomType: NEChatroomType?,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * Download attachment with message UUID.
     * 下载指定消息 UUID 的附件
     *
     * @param messageUuid Message UUID 消息 UUID
     * @param thumb Indicates whether to download thumbnail 是否下载缩略图 true: 下载缩略图 false: 下载原图
     * @param callback Callback for result of downloading attachment 下载附件结果回调
     */
    fun downloadAttachment(messageUuid: String, thumb: Boolean, callback: NECallback<Unit>? = null)

    /**
     * Cancel download attachment with message UUID.
     * 取消下载指定消息 UUID 的附件
     *
     * @param messageUuid Message UUID 消息 UUID
     * @param callback Callback for result of cancelling downloading attachment 取消下载附件结果回调
     */
    fun cancelDownloadAttachment(messageUuid: String, callback: NECallback<Unit>? = null)

    /**
     * Delete session message.
     * 删除会话消息
     *
     * @param sessionId Session ID 会话 ID
     * @param sessionType Session type 会话类型
     * @param messageIdList List of message IDs 消息 ID 列表
     * @param callback Callback for result of delete session message 删除会话消息结果回调
     */
    suspend fun deleteSessionMessage(
        sessionId: String?,
        sessionType: NERoomSessionTypeEnum?,
        messageIdList: List<String>,
        callback: NECallback<Long>?
    )

    /**
     * Delete all session message.
     * 删除所有会话消息
     *
     * @param sessionId Session ID 会话 ID
     * @param sessionType Session type 会话类型
     * @param callback Callback for result of delete all session message 删除所有会话消息结果回调
     */
    suspend fun deleteAllSessionMessage(
        sessionId: String?,
        sessionType: NERoomSessionTypeEnum?,
        callback: NECallback<Unit>?
    )

    /**
     * Clear unread count.
     * 清除未读消息数
     *
     * @param sessionId Session ID 会话 ID
     * @param sessionType Session type 会话类型
     * @param callback Callback for result of clear unread count 清除未读消息数结果回调
     */
    suspend fun clearUnreadCount(
        sessionId: String?,
        sessionType: NERoomSessionTypeEnum?,
        callback: NECallback<Unit>?
    )

    /**
     * Query unread message list.
     * 查询未读消息列表
     *
     * @param sessionId Session ID 会话 ID
     * @param sessionType Session type 会话类型
     * @param callback Callback for result of query unread message list 查询未读消息列表结果回调
     */
    suspend fun queryUnreadMessageList(
        sessionId: String?,
        sessionType: NERoomSessionTypeEnum?,
        callback: NECallback<List<NERoomSessionMessage>>?
    )

    /**
     * Get session messages history.
     * 获取会话消息历史
     *
     * @param param Parameters for retrieving session messages 获取会话消息的参数
     * @param callback Callback for result of session messages 会话消息结果回调
     */
    suspend fun getSessionMessagesHistory(
        param: NERoomGetSessionMessagesHistoryParam?,
        callback: NECallback<List<NERoomSessionMessage>>?
    )

    /**
     * Fetch historical messages in a chatroom.
     * 获取聊天室历史消息
     *
     * @param chatroomId Chatroom ID 聊天室 ID
     * @param options Message search options 历史消息查询对象
     * @param roomType Chatroom type 聊天室类型
     * @param callback Callback for result of fetching chatroom history messages 获取聊天室历史消息结果回调
     */
    suspend fun fetchChatroomHistoryMessages(
        chatroomId: String?,
        options: NEHistoryMessageSearchOption?,
        roomType: NEChatroomType?,
        callback: NECallback<List<NERoomChatMessage>>?
    )

    /**
     * Fetch historical messages in a chatroom.
     * 获取聊天室历史消息
     *
     * @param chatroomId Chatroom ID 聊天室 ID
     * @param options Message search options 历史消息查询对象
     * @param roomType Chatroom type 聊天室类型
     * @param callback Callback for result of fetching chatroom history messages 获取聊天室历史消息结果回调
     */
    suspend fun fetchChatroomHistoryMessages(
        chatroomId: String?,
        options: NEHistoryMessageSearchOptionByTags?,
        roomType: NEChatroomType?,
        callback: NECallback<List<NERoomChatMessage>>?
    )

    /**
     * Fetch members of a chat room by their IDs.
     * 根据成员ID获取聊天室成员信息
     *
     * @param chatroomId Chat room ID
     * @param accounts List of member IDs
     * @param callback Callback to receive the fetched members
     */
    suspend fun fetchChatRoomMembersByIds(chatroomId: String, accounts: List<String>?, callback: NECallback<List<ChatRoomMember>>?)

    /**
     * Fetch members of a chat room by query type.
     * 按查询类型获取聊天室成员信息
     *
     * @param chatroomId Chat room ID
     * @param type Member query type
     * @param time Query time anchor
     * @param limit Maximum number of members to fetch
     * @param callback Callback to receive the fetched members
     */
    suspend fun fetchChatRoomMembers(
        chatroomId: String,
        type: MemberQueryType?,
        time: Long,
        limit: Int,
        callback: NECallback<List<ChatRoomMember>>?
    )

    /**
    * Update my chat room information.
    *
    * @param chatroomId Chatroom ID
    * @param nickname Nickname in the chatroom
    */
    suspend fun updateMyChatroomInfo(chatroomId: String, nickname: String?)
}
