package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.impl.model.NERoomMemberInviteState

/**
 * Every member is read-only except inviteState, isInSIPInviting and isInAppInviting. Those are var
 * and can be reassigned through this interface. The properties map is exposed only as a read-only
 * Map.
 */
interface NERoomMember {
  /** uuid */
  val uuid: String

  /** 姓名 */
  val name: String

  /** 头像地址 */
  val avatar: String?

  /** 角色 */
  val role: NERoomRole

  /** 扩展字段 */
  val ext: String?

  /** 设备类型 */
  val clientType: NEClientType

  /** 是否被禁音频 */
  val isAudioBanned: Boolean

  /** 是否被禁视频 */
  val isVideoBanned: Boolean

  /** 是否被禁言 */
  val isChatBanned: Boolean

  /** 音频是否打开 */
  val isAudioOn: Boolean

  /** 视频是否打开 */
  val isVideoOn: Boolean

  /** 是否在聊天室中 */
  val isInChatroom: Boolean

  /** 是否正在共享屏幕 */
  val isSharingScreen: Boolean

  /** 是否正在共享白板 */
  val isSharingWhiteboard: Boolean

  /** 是否在RTC频道中 */
  val isInRtcChannel: Boolean

  /** 音频是否已连接 */
  val isAudioConnected: Boolean
  /** 禁音频到期时间 */
  val audioBanExpireTime: Long
  /** 禁视频到期时间 */
  val videoBanExpireTime: Long

  /** 临时禁音频时长 */
  val tempAudioBannedDuration: Long

  /** 临时禁视频时长 */
  val tempVideoBannedDuration: Long

  /** 禁言到期时间 */
  val chatBanExpireTime: Long

  /** 临时禁言时长 */
  val tempChatBannedDuration: Long

  /** 邀请状态 */
  var inviteState: NERoomMemberInviteState

  /** SIP邀请 */
  var isInSIPInviting: Boolean

  /** 应用内邀请 */
  var isInAppInviting: Boolean

  /** 扩展属性，只读 */
  val properties: Map<String, String>

}
