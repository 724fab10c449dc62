package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.api.model.NERoomBlacklistMember
import com.netease.yunxin.kit.roomkit.api.service.NESeatController
import com.netease.yunxin.kit.roomkit.api.waitingroom.NEWaitingRoomController

/**
 * 房间当前对象
 */
interface NERoomContext {

    /**
     * 添加房间监听
     * @param listener 房间监听
     */
    fun addRoomListener(listener: NERoomListener)

    /**
     * 删除房间监听
     * @param listener 房间监听
     */
    fun removeRoomListener(listener: NERoomListener)

    /**
     * 添加房间RTC状态监听
     * @param listener rtc状态监听
     */
    fun addRtcStatsListener(listener: NERoomRtcStatsListener)

    /**
     * 移除房间RTC状态监听
     * @param listener rtc状态监听
     */
    fun removeRtcStatsListener(listener: NERoomRtcStatsListener)

    /**
     * 获取房间UUID
     * @return 房间UUID
     */
    fun getRoomUuid(): String

    /**
     * 是否开启黑名单
     * @return 黑名单开启状态
     */
    fun isRoomBlackListEnabled(): Boolean

    /**
     * 是否开启录制
     * @return 录制状态
     */
    fun isCloudRecording(): Boolean

    /**
     * 获取批注控制器
     * @return 批注控制器
     */
    fun getAnnotationController(): NERoomAnnotationController

    /**
     * 批注是否开启
     * @return 批注开启状态
     */
    fun isAnnotationEnabled(): Boolean

    /**
     * 获取房间名
     * @return 房间名
     */
    fun getRoomName(): String

    /**
     * 会议RTC开启时间
     * @return RTC开启时间
     */
    fun getRtcStartTime(): Long

    /**
     * 获取房间扩展字段
     * @return 房间扩展字段
     */
    fun getRoomExt(): String

    /**
     * 获取第三方cid
     */
    fun getSipCid(): String

    /**
     * 获取房间属性
     * @return 房间属性
     */
    fun getRoomProperties(): Map<String, String>

    /**
     * 获取房间呼叫SIP对端操作类
     * @return 房间SIP控制器
     */
    fun getSipController(): NERoomSIPController?

    /**
     * 获取等待室操作类
     * @return 等待室控制器
     */
    fun getWaitingRoomController(): NEWaitingRoomController?

    /**
     * 获取应用内呼叫控制操作类
     * @return 房间应用内呼叫控制操作类
     */
    fun getAppInviteController(): NERoomAppInviteController

    /**
     * 获取房间白板操作类
     * @return 白板控制器
     */
    fun getWhiteboardController(): NERoomWhiteboardController?

    /**
     * 获取通话控制操作类
     * @return rtc控制器
     */
    fun getRtcController(): NERoomRtcController

    /**
     * 获取直播控制操作类
     * @return 直播控制器
     */
    fun getLiveController(): NERoomLiveController

    /**
     * 获取聊天控制操作类
     * @return 聊天控制器
     */
    fun getChatController(): NERoomChatController?

    /**
     * 获取房间密码
     * @return 房间密码
     */
    fun getPassword(): String

    /**
     * 获取房间最大人数
     * @return 房间最大人数
     */
    fun getMaxMembers(): Int

    /**
     * 获取正在SIP呼叫的成员
     * @return 成员列表
     */
    fun getInSIPInvitingMembers(): List<NERoomMember>

    /**
     * 获取正在APP内呼叫的成员
     * @return 成员列表
     */
    fun getInAppInvitingMembers(): List<NERoomMember>

    /**
     * 获取房间内成员
     * @param uuid 成员ID
     * @return 房间成员
     */
    fun getMember(uuid: String): NERoomMember?

    /**
     * 获取房间内除自己外的其他成员
     * @return 房间其他成员列表
     */
    fun getRemoteMembers(): List<NERoomMember>

    /**
     * 获取自己信息
     * @return 自己的信息
     */
    fun getLocalMember(): NERoomMember

    /**
     * 是否在等待室中
     * @return 等待室状态
     */
    fun isInWaitingRoom(): Boolean

    /**
     * 修改自己的名字
     * @param name 名字
     */
    fun changeMyName(
        name: String,
        callback: NECallback<Unit>
    )

    /**
     * 修改自己的扩展属性
     * @param ext 扩展属性
     */
    fun changeMyExt(
        ext: String,
        callback: NECallback<Unit>
    )

    /**
     * 修改成员角色
     * @param userUuid 用户UUID
     * @param role 目标角色
     * @param callback 结果回调
     */
    fun changeMemberRole(
        userUuid: String,
        role: String,
        callback: NECallback<Unit>
    )

    /**
     * 修改房间名
     * @param roomName 名称
     * @param callback 结果回调
     */
    fun changeRoomName(
        roomName: String,
        callback: NECallback<Unit>
    )

    /**
     * 获取房间剩余存活时间
     * @return 房间剩余存活时间
     */
    fun getRemainingSeconds(): Long

    /**
     * 结束会议
     * @param isForce 是否强制结束
     * @param callback 结果回调
     */
    fun endRoom(
        isForce: Boolean,
        callback: NECallback<Unit>
    )

    /**
     * 离开会议
     * @param callback 结果回调
     */
    fun leaveRoom(
        callback: NECallback<Unit>
    )

    /**
     * 是否音频禁言
     * @return 音频禁言状态
     */
    fun isRoomAudioBanned(): Boolean

    /**
     * 是否视频禁言
     * @return 视频禁言状态
     */
    fun isRoomVideoBanned(): Boolean

    /**
     * 是否聊天禁言
     * @return 聊天禁言状态
     */
    fun isRoomChatBanned(): Boolean

    /**
     * 禁言所有人聊天
     * @param notifyExt 禁言通知附带消息
     * @param callback 结果回调
     */
    fun banRoomChat(notifyExt: String, callback: NECallback<Unit>? = null)

    /**
     * 禁言所有人视频
     * @param notifyExt 禁言通知附带消息
     * @param callback 结果回调
     */
    fun banRoomVideo(notifyExt: String, callback: NECallback<Unit>? = null)

    /**
     * 禁言所有人声音
     * @param notifyExt 禁言通知附带消息
     * @param callback 结果回调
     */
    fun banRoomAudio(notifyExt: String, callback: NECallback<Unit>? = null)

    /**
     * 解禁所有人聊天
     * @param notifyExt 禁言解除通知附带消息
     * @param callback 结果回调
     */
    fun unbanRoomChat(notifyExt: String, callback: NECallback<Unit>? = null)

    /**
     * 解禁所有人视频
     * @param notifyExt 禁言解除通知附带消息
     * @param callback 结果回调
     */
    fun unbanRoomVideo(notifyExt: String, callback: NECallback<Unit>? = null)

    /**
     * 解禁所有人声音
     * @param notifyExt 禁言解除通知附带消息
     * @param callback 结果回调
     */
    fun unbanRoomAudio(notifyExt: String, callback: NECallback<Unit>? = null)

    /**
     * 房间是否已上锁
     * @return 上锁状态
     */
    fun isRoomLocked(): Boolean

    /**
     * 获取麦位控制操作类
     * @return 麦位控制器
     */
    fun getSeatController(): NESeatController?

    /**
     * 上锁会议
     * @param callback 结果回调
     */
    fun lockRoom(callback: NECallback<Unit>)

    /**
     * 解锁会议
     * @param callback 结果回调
     */
    fun unlockRoom(callback: NECallback<Unit>)

    /**
     * 移除房间黑名单用户
     * @param userUuid 用户UUID
     * @param notifyExt 通知消息
     * @param callback 结果回调
     */
    fun removeFromBlacklist(
        userUuid: String,
        notifyExt: String,
        callback: NECallback<Unit>? = null
    )

    /**
     * 添加房间黑名单用户
     * @param userUuid 用户UUID
     * @param notifyExt 通知消息
     * @param callback 结果回调
     */
    fun addToBlacklist(
        userUuid: String,
        notifyExt: String,
        callback: NECallback<Unit>? = null
    )

    /**
     * 查询黑名单列表
     * @param pageNum 页码
     * @param pageSize 每页大小
     * @param callback 结果回调，获取黑名单成员列表
     */
    fun getBlacklist(
        pageNum: Int,
        pageSize: Int,
        callback: NECallback<List<NERoomBlacklistMember>>
    )

    /**
     * 开关黑名单列表
     * @param enable 启用or禁用
     * @param callback 结果回调
     */
    fun enableRoomBlacklist(enable: Boolean, callback: NECallback<Unit>? = null)

    /**
     * 从等待室进入会议
     * @param callback 结果回调
     */
    fun rejoinAfterAdmittedToRoom(
        callback: NECallback<Unit>
    )

    /**
     * 移除会议成员
     * @param userUuid 用户UUID
     * @param toBlacklist 是否加入黑名单
     * @param callback 结果回调
     */
    fun kickMemberOut(
        userUuid: String,
        toBlacklist: Boolean,
        callback: NECallback<Unit>
    )

    /**
     * 转交自己的角色
     * @param userUuid 目标用户UUID
     */
    fun handOverMyRole(
        userUuid: String,
        callback: NECallback<Unit>
    )

    /**
     * 修改会议扩展属性
     * @param roomExt 扩展属性
     */
    fun changeRoomExt(
        roomExt: String,
        callback: NECallback<Unit>
    )

    /**
     * 设置会议属性
     * @param key 属性key
     * @param value 属性value
     * @param associatedUserUuid 关联的用户UUID，选填
     * @param callback 结果回调
     */
    fun updateRoomProperty(
        key: String,
        value: String,
        associatedUserUuid: String? = null,
        callback: NECallback<Unit>
    )

    /**
     * 删除会议属性
     * @param key 属性key
     * @param callback 结果回调
     */
    fun deleteRoomProperty(
        key: String,
        callback: NECallback<Unit>
    )

    /**
     * 设置成员属性
     * @param userUuid 用户UUID
     * @param key 属性key
     * @param value 属性value
     * @param callback 结果回调
     */
    fun updateMemberProperty(
        userUuid: String,
        key: String,
        value: String,
        callback: NECallback<Unit>
    )

    /**
     * 删除成员属性
     * @param userUuid 用户UUID
     * @param key 属性key
     * @param callback 结果回调
     */
    fun deleteMemberProperty(
        userUuid: String,
        key: String,
        callback: NECallback<Unit>
    )

    /**
     * 批量修改成员角色
     * @param userRoleMap 用户UUID与目标角色的映射
     * @param callback 结果回调
     */
    fun changeMembersRole(
        userRoleMap: Map<String, String>,
        callback: NECallback<Unit>
    )

    /**
     * 修改成员名字
     * @param userUuid 用户UUID
     * @param name 成员名
     */
    fun changeMemberName(
        userUuid: String,
        name: String,
        callback: NECallback<Unit>
    )

    /**
     * 开始录制
     * @param callback 结果回调
     */
    fun startCloudRecord(callback: NECallback<Unit>)

    /**
     * 结束录制
     * @param callback 结果回调
     */
    fun stopCloudRecord(callback: NECallback<Unit>)
}
