package com.netease.yunxin.kit.roomkit.api.service

import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NEPreviewRoomContext
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage
import com.netease.yunxin.kit.roomkit.api.NERoomContext
import com.netease.yunxin.kit.roomkit.api.model.NERoomRecord
import com.netease.yunxin.kit.roomkit.impl.model.NERoomHistoryMessageSearchOption

/**
 * 房间服务
 */
interface NERoomService : NEBaseService {

    /**
     * 创建房间
     * @param params 创建房间参数
     * @param options 创建房间的选项
     * @param callback 异步回调
     */
    fun createRoom(
        params: NECreateRoomParams,
        options: NECreateRoomOptions,
        callback: NECallback<Unit>?
    )

    /**
     * 加入房间
     * @param params 加入房间参数
     * @param options 房间选项
     * @param callback 异步回调
     */
    fun joinRoom(
        params: NEJoinRoomParams,
        options: NEJoinRoomOptions,
        callback: NECallback<NERoomContext>?
    )

    /**
     * 取消加入房间
     * @param roomUuid 房间号
     */
    fun cancelJoinRoom(roomUuid: String): Int

    /**
     * 预览房间
     * @param params 预览房间参数
     * @param options 预览房间选项
     * @param callback 异步回调
     */
    fun previewRoom(
        params: NEPreviewRoomParams,
        options: NEPreviewRoomOptions,
        callback: NECallback<NEPreviewRoomContext>?
    )

    /**
     * 获取已创建的房间上下文
     * @param roomUuid 房间uuid
     *
     */
    fun getRoomContext(roomUuid: String): NERoomContext?

    /**
     * 获取预览房间的上下文
     * @return NEPreviewRoomContext
     */
    fun getPreviewRoomContext() : NEPreviewRoomContext?

    /**
     * 查询聊天室批次的历史消息，其中批次通过时间戳（time）指定
     * @param roomArchiveId 要传入 record.roomArchiveId
     * @param options 分页查询参数，详情见 NERoomHistoryMessageSearchOption
     */
    fun fetchChatroomHistoryMessages(
        roomArchiveId: String,
        options: NERoomHistoryMessageSearchOption,
        callback: NECallback<List<NERoomChatMessage>>?
    )

    /**
     * 拒绝邀请
     * @param roomUuid 房间号
     */
    fun rejectInvite(roomUuid: String, callback: NECallback<Unit>?)

    /**
     * 下载消息附件
     * @param messageUuid 消息ID
     */
    fun downloadAttachment(messageUuid: String, callback: NECallback<Unit>?)

    /**
     * 查询房间云录制列表
     * @param roomArchiveId 房间归档ID
     */
    fun getRoomCloudRecordList(
        roomArchiveId: String,
        callback: NECallback<List<NERoomRecord>>?
    )
}
