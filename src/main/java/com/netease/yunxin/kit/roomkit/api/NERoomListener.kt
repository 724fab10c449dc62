package com.netease.yunxin.kit.roomkit.api

import android.net.Uri

import com.netease.yunxin.kit.roomkit.api.model.NEAudioOutputDevice
import com.netease.yunxin.kit.roomkit.api.model.NEMemberVolumeInfo
import com.netease.yunxin.kit.roomkit.api.model.NERoomCloudRecordState
import com.netease.yunxin.kit.roomkit.api.model.NERoomConnectType

/**
 * Room监听器
 */
interface NERoomListener : NEPreviewRoomListener {

  /**
   * 单个聊天室消息附件下载进度
   *
   * @param messageUuid 消息uuid
   * @param transferred 当前已下载大小
   * @param total 文件总大小
   */
  fun onChatroomMessageAttachmentProgress(messageUuid: String, transferred: Long, total: Long)

  /**
   * 收到聊天室的消息列表
   *
   * @param messages 聊天室消息列表
   */
  fun onReceiveChatroomMessages(messages: List<NERoomChatMessage>)

  /**
   * RTC频道错误回调
   *
   * @param code 错误码
   */
  fun onRtcChannelError(channel: String?, code: Int) {
    // The default drops the channel, including a null one, and forwards only the code to
    // onRtcChannelError(code). A listener that implements only the one-argument form gets errors
    // from every channel and cannot tell them apart. An override of this two-argument form
    // replaces the forwarding. In that case onRtcChannelError(code) is no longer called unless the
    // override calls it or calls super. Implementers must still supply onRtcChannelError(code),
    // because it has no body.
    onRtcChannelError(code)
  }

  /**
   * RTC频道断开回调
   */
  fun onRtcChannelDisconnect(channel: String?, reason: Int) {}

  /**
   * 网络连接状态
   *
   * @param state 连接状态 [NERoomConnectType]
   */
  fun onRoomConnectStateChanged(state: NERoomConnectType)

  /**
   * 会议延长回调
   *
   * @param remainingSeconds 还剩余的秒数
   */
  fun onRoomRemainingSecondsRenewed(remainingSeconds: Long)

  /**
   * 会议结束回调
   *
   * @param reason 结束原因
   */
  fun onRoomEnded(reason: NERoomEndReason)

  /**
   * rtc音频输出设备变更回调
   *
   * @param device 音频输出设备
   */
  fun onRtcAudioOutputDeviceChanged(device: NEAudioOutputDevice)

  /**
   * RTC频道错误回调
   *
   * @param code 错误码
   */
  fun onRtcChannelError(code: Int)

  /**
   * 本地音量提示
   *
   * @param volume 本地音量大小
   * @param vadFlag 当前本地说话: true 不说话: false
   */
  fun onRtcLocalAudioVolumeIndication(channel: String?, volume: Int, vadFlag: Boolean) {
    // Same forwarding rule as onRtcChannelError: the channel is discarded and volume and vadFlag
    // pass through unchanged to the two-argument form. A listener that overrides this method takes
    // over every local volume report. The channel-less form then stops receiving reports unless it
    // is called from the override or through super. Both forms exist, so a listener that handles
    // both without the forwarding would see each report twice.
    onRtcLocalAudioVolumeIndication(volume, vadFlag)
  }

  /**
   * 本地音量提示
   *
   * @param volume 本地音量大小
   * @param vadFlag 当前本地说话: true 不说话: false
   */
  fun onRtcLocalAudioVolumeIndication(volume: Int, vadFlag: Boolean)

  /** 服务器录制状态 */
  fun onRoomCloudRecordStateChanged(state: NERoomCloudRecordState, operateBy: NERoomMember?)

  /**
   * @param isLocked 是否锁定房间
   */
  fun onRoomLockStateChanged(isLocked: Boolean)

  /**
   * @param maxMembers 最大成员数量
   */
  fun onRoomMaxMembersChanged(maxMembers: Int)

  /**
   * 成员进入回调
   *
   * @param members 成员列表
   */
  fun onMemberJoinRoom(members: List<NERoomMember>)

  /**
   * 成员离开回调
   *
   * @param members 成员列表
   */
  fun onMemberLeaveRoom(members: List<NERoomMember>)

  /**
   * 成员名称修改
   *
   * @param member 成员
   * @param name 成员名称
   * @param operateBy 操作者
   */
  fun onMemberNameChanged(member: NERoomMember, name: String, operateBy: NERoomMember?)

  /**
   * 成员音频连接状态
   *
   * @param connected 是否已连接
   * @param member 成员
   */
  fun onMemberAudioConnectStateChanged(member: NERoomMember, connected: Boolean)

  /**
   * 成员音频静音状态改变
   *
   * @param member 成员
   * @param mute 是否静音
   * @param operateBy 操作者
   */
  fun onMemberAudioMuteChanged(member: NERoomMember, mute: Boolean, operateBy: NERoomMember?)

  /**
   * 成员视频关闭状态改变
   *
   * @param member 成员
   * @param mute 是否关闭视频
   * @param operateBy 操作者
   */
  fun onMemberVideoMuteChanged(member: NERoomMember, mute: Boolean, operateBy: NERoomMember?)

  /**
   * 成员的角色发生改变
   *
   * @param member 成员
   * @param oldRole 原来的角色
   * @param newRole 新的角色
   */
  fun onMemberRoleChanged(member: NERoomMember, oldRole: NERoomRole, newRole: NERoomRole)

  /**
   * 成员屏幕共享状态发生改变
   *
   * @param member 成员
   * @param isSharing 是否正在共享屏幕
   * @param operateBy 操作者
   */
  fun onMemberScreenShareStateChanged(member: NERoomMember, isSharing: Boolean, operateBy: NERoomMember?)

  /**
   * 成员白板共享状态更新
   *
   * @param member 成员
   * @param isSharing 是否正在共享白板
   * @param operateBy 操作者
   */
  fun onMemberWhiteboardStateChanged(member: NERoomMember, isSharing: Boolean, operateBy: NERoomMember?)

  /**
   * 会议中的扩展字段发生改变
   *
   * @param roomExt 会议扩展字段
   */
  fun onRoomExtChanged(roomExt: String?)

  /** 弹窗邀请 */
  fun onMemberAppInviteStateChanged(member: NERoomMember, operateBy: NERoomMember?)

  /** sip 邀请 */
  fun onMemberSIPInviteStateChanged(member: NERoomMember, operateBy: NERoomMember?)

  /**
   * 批注开关或相关权限改变
   *
   * @param isEnabled 会议中批注是否开启
   * @param operateBy 操作人
   */
  fun onRoomAnnotationEnableChanged(isEnabled: Boolean, operateBy: NERoomMember?)

  /** 成员加入聊天室 */
  fun onMemberJoinChatroom(members: List<NERoomMember>)

  /** 成员离开聊天室 */
  fun onMemberLeaveChatroom(members: List<NERoomMember>)

  /**
   * 成员禁言状态改变
   *
   * @param banned 是否被禁言
   * @param operateBy 操作者
   */
  fun onMemberChatBanStateChanged(member: NERoomMember, banned: Boolean, duration: Long, notifyExt: String?,operateBy: NERoomMember?)

  /**
   * 全员禁言/解禁通知
   *
   * @param banned 是否被禁言
   * @param operateBy 操作者
   */
  fun onRoomChatBanStateChanged(banned: Boolean,notifyExt: String?, operateBy: NERoomMember?)

  /**
   * 成员禁视频状态改变
   *
   * @param banned 是否被禁视频
   * @param operateBy 操作者
   */
  fun onMemberVideoBanStateChanged(member: NERoomMember, banned: Boolean, duration: Long, notifyExt: String?,operateBy: NERoomMember?)

  /**
   * 全员视频禁用/解禁通知
   *
   * @param banned 是否被禁视频
   * @param operateBy 操作者
   */
  fun onRoomVideoBanStateChanged(banned: Boolean, notifyExt: String?, operateBy: NERoomMember?)

  /**
   * 成员禁音状态改变
   *
   * @param banned 是否被禁音
   * @param operateBy 操作者
   */
  fun onMemberAudioBanStateChanged(member: NERoomMember, banned: Boolean, duration: Long, notifyExt: String?, operateBy: NERoomMember?)

  /**
   * 全员音频禁用/解禁通知
   *
   * @param banned 是否被禁音
   * @param operateBy 操作者
   */
  fun onRoomAudioBanStateChanged(banned: Boolean,notifyExt: String?, operateBy: NERoomMember?)

  /**
   * 时间戳通知
   *
   * @param effectId 音效ID
   * @param timeStampMS 时间戳 单位 ms
   */
  fun onAudioEffectTimestampUpdate(effectId: Long, timeStampMS: Long)

  /**
   * 音效播放结束
   *
   * @param effectId 音效ID
   */
  fun onAudioEffectFinished(effectId: Int)

  /**
   * 音乐文件播放状态改变
   *
   * @param reason 原因
   */
  fun onAudioMixingStateChanged(reason: Int)

  /**
   * 成员离开RTC频道
   *
   * @param members 成员列表
   */
  fun onMemberLeaveRtcChannel(members: List<NERoomMember>)

  /**
   * 成员加入RTC频道
   *
   * @param members 成员列表
   */
  fun onMemberJoinRtcChannel(members: List<NERoomMember>)

  /**
   * 房间信息改变
   *
   * @param roomName 房间名称
   */
  fun onRoomNameChanged(roomName: String)

  fun onRtcRecvSEIMsg(uuid: String, seiMsg: String)

  /**
   * The default forwards volumes and totalVolume unchanged to the channel-less overload and drops
   * the channel. Overriding this method cuts off that path unless the override calls super or the
   * overload itself. Only the channel-less overload is abstract, so it must always be implemented.
   * Because the channel is discarded, listeners of the channel-less form receive reports from
   * every channel mixed together.
   */
  fun onRtcRemoteAudioVolumeIndication(channel: String?, volumes: List<NEMemberVolumeInfo>, totalVolume: Int) {
    onRtcRemoteAudioVolumeIndication(volumes, totalVolume)
  };

  /**
   * 远端用户音量提示
   *
   * @param volumes 音量信息组
   * @param totalVolume 混音后总音量
   */
  fun onRtcRemoteAudioVolumeIndication(
      volumes: List<NEMemberVolumeInfo>,
      totalVolume: Int
  )

  /**
   * 添加到黑名单
   *
   * @param userUuid 被拉黑的人的uuid
   * @param notifyExt 拉黑通知的扩展
   * @param operateBy 进行拉黑操作的成员对象
   */
  fun onMemberAddToBlacklist(userUuid: String, notifyExt: String?, operateBy: NERoomMember?)

  /**
   * 移出黑名单
   *
   * @param userUuid 被移出黑名单的人的uuid
   * @param notifyExt 移出黑名单通知的扩展
   * @param operateBy 进行移出黑名单操作的成员对象
   */
  fun onMemberRemoveFromBlacklist(userUuid: String, notifyExt: String?, operateBy: NERoomMember?)

  /**
   * 会议中的黑名单状态
   *
   * @param isEnabled 是否开启黑名单
   */
  fun onRoomBlacklistStateChanged(isEnabled: Boolean)

  /** 成员修改扩展字段 */
  fun onMemberExtChanged(member: NERoomMember, ext: String?)

  /** 收到字幕消息 */
  fun onReceiveCaptionMessages(
      channel: String?,
      captionMessages: List<NERoomCaptionMessage>)

  /**
   * 字幕状态的回调
   *
   * @param state 状态
   * @param code 错误码
   * @param message 附带信息
   */
  fun onCaptionStateChanged(state: Int, code: Int, message: String?)


  /**
   * 直播推流过程中状态变化回调
   * @param state 直播推流状态
   */
  fun onRoomLiveStateChanged(state: NERoomLiveState)

  /**
   * 白板出错
   * @param code 错误码
   * @param message 错误信息
   */
  fun onWhiteboardError(code: Int, message: String)

  /**
   * 白板需要弹出选择文件
   * @param types 支持的文件类型
   * @param callback 选择文件结果回调
   */
  fun onWhiteboardShowFileChooser(types: Array<String>, callback: NEValueCallback<Array<Uri>>)

  /**
   * 会议属性变化
   */
  fun onRoomPropertiesChanged(properties: Map<String, String>)

  /**
   * 会议属性被删除
   */
  fun onRoomPropertiesDeleted(properties: Map<String, String>)

  /**
   * 成员属性变化
   */
  fun onMemberPropertiesChanged(member: NERoomMember, properties: Map<String, String>)

  /**
   * 成员属性删除
   */
  fun onMemberPropertiesDeleted(member: NERoomMember, properties: Map<String, String>)

}
