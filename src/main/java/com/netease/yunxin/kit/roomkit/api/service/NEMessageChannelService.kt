package com.netease.yunxin.kit.roomkit.api.service

import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.model.NERoomGetSessionMessagesHistoryParam
import com.netease.yunxin.kit.roomkit.api.model.NERoomSessionTypeEnum

/**
 * 消息频道接口类
 */
interface NEMessageChannelService : NEBaseService {

    /**
     * 添加消息频道监听器
     * @param listener 消息频道事件的监听器，参见[NEMessageChannelListener]
     */
    fun addMessageChannelListener(listener: NEMessageChannelListener)

    /**
     * 移除消息频道监听器
     * @param listener 消息频道事件的监听器，参见[NEMessageChannelListener]
     */
    fun removeMessageChannelListener(listener: NEMessageChannelListener)

    /**
     * 发送房间内的自定义消息
     * @param roomUuid 房间UUID，最长为64个字节
     * @param userUuid 用户UUID，最长为64个字节，即`roomKit.myUserUuid`
     * @param commandId 频道的命令ID，最长为64个字节
     * @param data 转换为Byte 数组小于等于 4k
     * @param callback 结果回调
     */
    fun sendCustomMessage(
        roomUuid: String,
        userUuid: String,
        commandId: Int,
        data: String,
        callback: NECallback<Unit>?
    )

    /**
     * 发送房间内的自定义消息
     * @param roomUuid 房间UUID，最长为64个字节
     * @param userUuid 用户UUID，最长为64个字节，即`roomKit.myUserUuid`
     * @param commandId 频道的命令ID，最长为64个字节
     * @param data 转换为Byte 数组小于等于 4k
     * @param injectedAuthorization 信令注入权限，用于游客或其他需要特殊权限的用户
     * @param callback 结果回调
     */
    fun sendCustomMessage(
        roomUuid: String,
        userUuid: String,
        commandId: Int,
        data: String,
        injectedAuthorization: NEInjectedAuthorization,
        callback: NECallback<Unit>?
    )

    /**
     * 向房间内的所有用户发送自定义消息
     * @param roomUuid 房间UUID，最长为64个字节
     * @param commandId 频道的命令ID，最长为64个字节
     * @param data 转换为Byte 数组小于等于 4k
     * @param callback 结果回调
     */
    fun sendCustomMessageToRoom(
        roomUuid: String,
        commandId: Int,
        data: String,
        callback: NECallback<Unit>?
    )

    /**
     * 向房间内的所有用户发送自定义消息
     * @param roomUuid 房间UUID，最长为64个字节
     * @param commandId 频道的命令ID，最长为64个字节
     * @param data 转换为Byte 数组小于等于 4k
     * @param injectedAuthorization 信令注入权限，用于游客或其他需要特殊权限的用户
     * @param callback 结果回调
     */
    fun sendCustomMessageToRoom(
        roomUuid: String,
        commandId: Int,
        data: String,
        injectedAuthorization: NEInjectedAuthorization,
        callback: NECallback<Unit>?
    )

    /**
     * 将指定的消息标记为已读
     *
     * - 该功能仅对一对一（P2P）聊天生效
     * - 仅标记服务器存储的指定消息，不会影响本地消息的已读状态
     *
     * 1. 如果用户收到`NER Room Session Message`回调，可以直接调用此接口将该消息标记为已读
     * 2. 用户可以使用`queryUnreadMessageList`接口获取最近消息，然后调用此接口标记为已读
     * @param sessionId 对方用户账号
     * @param sessionType 会话类型参见：`NERoomSessionTypeEnum`
     * @param callback 结果回调
     */
    fun clearUnreadCount(
        sessionId: String,
        sessionType: NERoomSessionTypeEnum,
        callback: NECallback<Unit>?
    )

    /**
     * 该功能仅对一对一（P2P）聊天生效
     * 获取聊天室的历史消息
     *
     * **1. 入参 `NERoomGetSessionMessagesHistoryParam.isReverse` 含义说明**
     *
     * - 为 `false`（默认）：以 `beginTime` 为起点，**降序排列**获取历史消息
     * - 为 `true`：以 `beginTime` 为起点，**升序排列**获取历史消息
     *
     * **2. 入参 `NERoomGetSessionMessagesHistoryParam.beginTime` 含义说明**
     *
     * - 为 `0`（默认）：起点为当前时间
     * - 除 `0` 外：起点为指定时间戳
     *
     * **3. 出参 `NERoomChatMessage` 列表返回顺序**
     *
     * - 为 `false`（默认）：之前的数据在前，之后的数据在后
     * - 为 `true`：之前的数据在前，之后的数据在后
     *
     * **4.入参 `beginTime` 和 `isReverse` 配置说明**
     * 假设时间戳从左到右依次为： `t1 < t2 < t3 < t4 < t5 < t6`（`beginTime`值即为 `t1` - `t6`）
     *
     * |  isReverse  | beginTime | 消息返回时间段 (不包含beginTime) |
     * | :---: | :---: | :---: |
     * | false | t3  | [t0, t3 ) |
     * | false | 0  | [t0, t6] |
     * | true | t3  | [t3, t6] |
     * | true | 0  | [t0, t6] |
     * @param param 选项，请参见[NERoomGetSessionMessagesHistoryParam]
     * @param callback 结果回调，返回[NERoomSessionMessage]列表
     */
    fun getSessionMessagesHistory(
        param: NERoomGetSessionMessagesHistoryParam,
        callback: NECallback<List<NERoomSessionMessage>>?
    )

    /**
     * 查询房间内或者与当前用户有关的最近消息列表
     * @param sessionId 固定值: @"^ALL"(查询房间内消息) 或 当前登陆用户的accountId
     * @param sessionType 会话类型参见：`NERoomSessionTypeEnum`
     * @param callback 结果回调`List<NERoomSessionMessage>`
     */
    fun queryUnreadMessageList(
        sessionId: String,
        sessionType: NERoomSessionTypeEnum,
        callback: NECallback<List<NERoomSessionMessage>>?
    )

    /**
     * 删除本地会话记录，不可恢复
     * @param sessionId 的会话ID
     * @param sessionType 会话类型参见：`NERoomSessionTypeEnum`
     * @param callback 结果回调
     */
    fun deleteAllSessionMessage(
        sessionId: String,
        sessionType: NERoomSessionTypeEnum,
        callback: NECallback<Unit>?
    )

    /**
     * 删除本地指定消息，不可恢复
     * @param sessionId 的会话ID
     * @param sessionType 会话类型参见：`NERoomSessionTypeEnum`
     * @param messageIdList 需要删除消息的ID列表 (数组内所有消息的sessionType需要相同, 暂不支持跨会话删除)
     * @param callback 结果回调，返回 `long` 类型结果
     */
    fun deleteSessionMessage(
        sessionId: String,
        sessionType: NERoomSessionTypeEnum,
        messageIdList: List<String>,
        callback: NECallback<Long>?
    )
}
