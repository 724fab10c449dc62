package com.netease.yunxin.kit.roomkit.api.service

/**
 * 加入房间时的配置选项
 *
 * @param enableMyAudioDeviceOnJoinRtc 是否在加入房间后开启本端音频录制设备
 * @param autoSubscribeAudio 是否自动订阅所有成员的音频流，如果选择自动订阅，则无需手动订阅音频流
 */
class NEJoinRoomOptions {
  /** 是否在加入房间后开启本端音频录制设备 */
  var enableMyAudioDeviceOnJoinRtc: Boolean = false

  /** 是否自动订阅所有成员的音频流 */
  var autoSubscribeAudio: Boolean = true
}
