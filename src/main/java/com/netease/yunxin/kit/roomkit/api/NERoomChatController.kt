package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.api.model.NEChatroomMember
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType
import com.netease.yunxin.kit.roomkit.impl.model.NERoomHistoryMessageSearchOption

/**
 * 聊天室控制器。 管理聊天室，如发送消息，设置文件上传下载状态等。
 */
interface NERoomChatController : NEBaseController {

    /**
     * 获取聊天被禁言的用户列表
     * @param callback 查询结果回调，获取用户列表
     */
    fun getChatBannedMembers(callback: NECallback<List<NERoomMember>>)

    /**
     * 取消聊天室消息附件的下载，仅支持通过[sendFileMessage]发送的消息或文件。
     * @param messageUuid 需要取消下载的消息的UUID
     * @param callback 结果回调
     */
    fun cancelDownloadAttachment(
        messageUuid: String,
        callback: NECallback<Unit>? = null
    )

    /**
     * 下载聊天室消息附件，仅支持通过[sendFileMessage]发送的消息或文件。
     * @param messageUuid 需要下载的消息的UUID
     * @param callback 结果回调
     */
    fun downloadAttachment(
        messageUuid: String,
        callback: NECallback<Unit>? = null
    )

    /**
     * 撤回聊天室消息
     * @param messageUuid 需要撤回的消息的UUID
     * @param messageTime 需要撤回的消息的发送时间
     * @param chatroomType 需要撤回的消息的发送目的地
     * @param callback 结果回调
     */
    fun recallChatroomMessage(
        messageUuid: String,
        messageTime: Long,
        chatroomType: NEChatroomType,
        callback: NECallback<Unit>
    )

    /**
     * 撤回聊天室消息
     * @param messageUuid 需要撤回的消息的UUID
     * @param messageTime 需要撤回的消息的发送时间
     * @param callback 结果回调
     */
    @Deprecated("use recallChatroomMessage")
    fun recallChatroomMessage(
        messageUuid: String,
        messageTime: Long,
        callback: NECallback<Unit>
    )

    /**
     * 禁言聊天室成员
     * @param userUuid 需要禁言的成员的NERoomMember.uuid
     * @param duration 禁言时长
     * @param notifyExt 禁言通知中携带的扩展信息
     * @param callback 结果回调
     */
    fun banMemberChat(
        userUuid: String,
        duration: Long,
        notifyExt: String,
        callback: NECallback<Unit>? = null
    )

    /**
     * 解禁聊天室成员的禁言
     * @param userUuid 需要取消禁言的成员的NERoomMember.uuid
     * @param notifyExt 取消禁言通知中携带的扩展信息
     * @param callback 结果回调
     */
    fun unbanMemberChat(
        userUuid: String,
        notifyExt: String,
        callback: NECallback<Unit>? = null
    )

    /**
     * 获取聊天室历史消息
     * @param options 查询参数
     * @param callback 结果回调，获取聊天室消息列表
     */
    fun fetchChatroomHistoryMessages(
        options: NERoomHistoryMessageSearchOption,
        callback: NECallback<List<NERoomChatMessage>>
    )

    /**
     * 发送广播聊天室消息
     * @param message 需要发送的消息文本
     * @param chatroomType 发送目的地
     * @param callback 结果回调
     */
    fun sendBroadcastTextMessage(
        message: String,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * 发送分组聊天室消息
     * @param userUuids 需要发送的对方
     * @param message 需要发送的消息文本
     * @param chatroomType 发送目的地
     * @param callback 结果回调
     */
    fun sendGroupTextMessage(
        userUuids: List<String>,
        message: String,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * 发送单人聊天室消息
     * @param userUuid 需要发送的对方
     * @param message 需要发送的消息文本
     * @param chatroomType 发送目的地
     * @param callback 结果回调
     */
    fun sendDirectTextMessage(
        userUuid: String,
        message: String,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * 查看聊天室成员
     * @param type 成员类型
     * @param limit 检索数量
     * @param roomType 目标聊天室
     * @param callback 结果回调，成员列表
     */
    fun fetchChatroomMembers(
        type: NEChatroomMemberQueryType,
        limit: Int,
        roomType: NEChatroomType,
        callback: NECallback<List<NEChatroomMember>>
    )

    /**
     * 查看聊天室成员
     * @param type 成员类型
     * @param limit 检索数量
     * @param roomType 目标聊天室
     * @param lastMember 起始查找用户uuid
     * @param callback 结果回调，成员列表
     */
    fun fetchChatroomMembers(
        type: NEChatroomMemberQueryType,
        limit: Int,
        roomType: NEChatroomType,
        lastMember: String,
        callback: NECallback<List<NEChatroomMember>>
    )

    /**
     * 查看聊天室成员
     * @param type 成员类型
     * @param limit 检索数量
     * @param callback 结果回调，成员列表
     */
    fun fetchChatroomMembers(
        type: NEChatroomMemberQueryType,
        limit: Int,
        callback: NECallback<List<NEChatroomMember>>
    )

    /**
     * 发送图片消息
     * @param messageUuid 消息UUID
     * @param imagePath 图片地址
     * @param userUuids 需要发送的对方
     * @param callback 结果回调
     */
    fun sendImageMessage(
        messageUuid: String,
        imagePath: String,
        userUuids: List<String>,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * 发送文件消息
     * @param messageUuid 消息UUID
     * @param filePath 文件地址
     * @param userUuids 需要发送的对方
     * @param callback 结果回调
     */
    fun sendFileMessage(
        messageUuid: String,
        filePath: String,
        userUuids: List<String>,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * 发送广播聊天室消息
     * @param message 需要发送的消息文本
     * @param callback 结果回调
     */
    fun sendBroadcastTextMessage(
        message: String,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * 发送分组聊天室消息
     * @param userUuids 需要发送的对方
     * @param message 需要发送的消息文本
     * @param callback 结果回调
     */
    fun sendGroupTextMessage(
        userUuids: List<String>,
        message: String,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * 发送单人聊天室消息
     * @param userUuid 需要发送的对方
     * @param message 需要发送的消息文本
     * @param callback 结果回调
     */
    fun sendDirectTextMessage(
        userUuid: String,
        message: String,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * 进入聊天室
     * @param callback 结果回调
     */
    fun joinChatroom(
        callback:NECallback<Unit>? = null
    )

    /**
     * 进入聊天室
     * @param chatroomType 聊天室
     * @param callback 结果回调
     */
    fun joinChatroom(
        chatroomType: NEChatroomType,
        callback:NECallback<Unit>? = null
    )

    /**
     * 离开聊天室
     * @param callback 结果回调
     */
    fun leaveChatroom(
        callback:NECallback<Unit>? = null
    )

    /**
     * 离开聊天室
     * @param chatroomType 聊天室
     * @param callback 结果回调
     */
    fun leaveChatroom(
        chatroomType: NEChatroomType,
        callback: NECallback<Unit>? = null
    )

    /**
     * 发送图片消息
     * @param messageUuid 消息UUID
     * @param imagePath 图片地址
     * @param userUuids 需要发送的对方
     * @param chatroomType 聊天室
     * @param callback 结果回调
     */
    fun sendImageMessage(
        messageUuid: String,
        imagePath: String,
        userUuids: List<String>,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage>? = null
    )

    /**
     * 发送文件消息
     * @param messageUuid 消息UUID
     * @param filePath 文件地址
     * @param userUuids 需要发送的对方
     * @param chatroomType 聊天室
     * @param callback 结果回调
     */
    fun sendFileMessage(
        messageUuid: String,
        filePath: String,
        userUuids: List<String>,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage>? = null
    )
}
