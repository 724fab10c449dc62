package com.netease.yunxin.kit.roomkit.api

import android.content.Intent
import android.media.projection.MediaProjection

import com.netease.lava.api.IVideoRender
import com.netease.yunxin.kit.roomkit.api.model.NEAudioDumpType
import com.netease.yunxin.kit.roomkit.api.model.NERoomCreateAudioEffectOption
import com.netease.yunxin.kit.roomkit.api.model.NERoomCreateAudioMixingOption
import com.netease.yunxin.kit.roomkit.api.model.NERoomReverbParam
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcAudioFrameRequestFormat
import com.netease.yunxin.kit.roomkit.api.model.NEVideoStreamType
import com.netease.yunxin.kit.roomkit.api.view.NERoomVideoView

/**
 * 房间音视频控制类
 */
interface NERoomRtcController : NERoomRtcBaseController {

    /**
     * 绑定远端视频渲染
     */
    fun setupRemoteVideoRender(videoRender: IVideoRender, userUuid: String): Int

    /**
     * 绑定远端视频渲染
     */
    fun setupRemoteVideoCanvas(videoView: NERoomVideoView, userUuid: String): Int

    /**
     * 绑定远端共享辅流渲染
     */
    fun setupRemoteVideoSubStreamRender(videoRender: IVideoRender, userUuid: String): Int

    /**
     * 绑定远端共享辅流渲染
     */
    fun setupRemoteVideoSubStreamCanvas(videoView: NERoomVideoView, userUuid: String): Int

    /**
     * 设置音视频流对齐属性
     */
    fun setStreamAlignmentProperty(enable: Boolean)

    /**
     * 设置是否使用外部视频源
     */
    fun setExternalVideoSource(enable: Boolean): Int

    /**
     * 开启音频检测回调
     *
     * @param enable true 开启回调，false 关闭回调
     * @param interval ms, 音频检测间隔
     */
    fun enableAudioVolumeIndication(enable: Boolean, interval: Int): Int

    /**
     * 开启音频检测回调
     *
     * @param enable true 开启回调，false 关闭回调
     * @param interval ms, 音频检测间隔
     * @param enableVad 是否开启人声检测
     */
    fun enableAudioVolumeIndication(enable: Boolean, interval: Int, enableVad: Boolean): Int

    /**
     * 开启音频检测回调
     *
     * @param channelName 频道名称
     * @param enable true 开启回调，false 关闭回调
     * @param interval ms, 音频检测间隔
     * @param enableVad 是否开启人声检测
     */
    fun enableAudioVolumeIndication(
        channelName: String,
        enable: Boolean,
        interval: Int,
        enableVad: Boolean
    ): Int

    /**
     * 订阅远端视频流
     * @param streamType 视频流类型
     */
    fun subscribeRemoteVideoStream(userUuid: String, streamType: NEVideoStreamType): Int

    /**
     * 取消订阅远端视频流
     * @param streamType 视频流类型
     */
    fun unsubscribeRemoteVideoStream(userUuid: String, streamType: NEVideoStreamType): Int

    /**
     * 订阅远端视频辅流
     */
    fun subscribeRemoteVideoSubStream(userUuid: String): Int

    /**
     * 取消订阅远端视频辅流
     */
    fun unsubscribeRemoteVideoSubStream(userUuid: String): Int

    /**
     * 订阅远端音频流
     */
    fun subscribeRemoteAudioStream(userUuid: String): Int

    /**
     * 取消订阅远端音频流
     */
    fun unsubscribeRemoteAudioStream(userUuid: String): Int

    /**
     * 订阅远端音频辅流
     */
    fun subscribeRemoteAudioSubStream(userUuid: String): Int

    /**
     * 取消订阅远端音频辅流
     */
    fun unsubscribeRemoteAudioSubStream(userUuid: String): Int

    /**
     * 仅对列表中用户的音频进行音量监听，不改变音频的订阅状态
     * @param uidList user id 列表
     */
    fun setAudioSubscribeOnlyBy(uidList: List<String>)

    /**
     * 开始音频 dump
     */
    fun startAudioDump(type: NEAudioDumpType): Int

    /**
     * 停止音频 dump
     */
    fun stopAudioDump(): Int

    /**
     * 加入频道
     *
     * @param channelName 频道号
     */
    fun joinRtcChannel(channelName: String, callback: NECallback<Unit>? = null)

    /**
     * 加入频道
     */
    fun joinRtcChannel(callback: NECallback<Unit>? = null)

    /**
     * 离开频道, 同 [leaveRtcChannel] (String)
     */
    fun leaveRtcChannel(callback: NECallback<Unit>? = null)

    /**
     * 离开频道
     *
     * @param channelName 频道号
     */
    fun leaveRtcChannel(channelName: String, callback: NECallback<Unit>? = null)

    /**
     * 开启/关闭本地音频
     *
     * @param channelName 频道号
     * @param enable     true 启动语音，false 关闭语音
     */
    fun enableLocalAudio(channelName: String, enable: Boolean): Int

    /**
     * 设置媒体类型和推拉流信息
     *
     * @param channelName 频道号
     * @param mediaType   需要打开的媒体类型
     * @param enable true 打开/false 关闭
     */
    fun enableMediaPub(channelName: String, mediaType: Int, enable: Boolean): Int

    /**
     * 设置媒体类型和推拉流信息
     *
     * @param mediaType   需要打开的媒体类型
     * @param enable true 打开/false 关闭
     */
    fun enableMediaPub(mediaType: Int, enable: Boolean): Int

    /**
     * 开启多频道转发
     */
    fun startChannelMediaRelay(callback: NECallback<Unit>? = null)

    /**
     * 停止多频道转发
     */
    fun stopChannelMediaRelay(): Int

    /**
     * 开启/关闭AI降噪
     */
    fun enableAudioAINS(enable: Boolean): Int

    /**
     * 开启/关闭字幕
     */
    fun enableCaption(enable: Boolean): Int

    /**
     * 设置音频Profile
     *
     * @param profile 音频Profile
     * @param scenario 音频应用场景
     */
    fun setAudioProfile(profile: Int, scenario: Int): Int

    /**
     * 对指定参数进行设置
     */
    fun setParameters(parameter: String, value: Any?)

    /**
     * 获取相关参数信息
     * @param parameterKey 参数名
     * @param extraInfo 额外信息
     */
    fun getParameter(parameterKey: String, extraInfo: String): String

    /**
     * 禁用耳返
     */
    fun disableEarBack(): Int

    /**
     * 设置耳返
     */
    fun enableEarBack(volume: Int): Int

    /**
     * 调节播放音量
     */
    fun adjustPlaybackSignalVolume(volume: Int): Int

    /**
     * 调节当前频道录音音量
     */
    fun adjustRecordingSignalVolume(volume: Int): Int

    /**
     * 调整指定远端用户的音量
     *
     * @param userUuid 用户 ID
     * @param volume 音量
     */
    fun adjustUserPlaybackSignalVolume(userUuid: String, volume: Int): Int

    /**
     * 调整指定频道远端用户的音量
     *
     * @param channelName 频道号
     * @param volume      音量
     */

    fun adjustChannelPlaybackSignalVolume(channelName: String, volume: Int): Int

    /**
     * 设置语音均衡
     */
    fun setLocalVoiceEqualization(bandFrequency: Int, bandGain: Int): Int

    /**
     * 设置变声
     */
    fun setLocalVoicePitch(pitch: Double): Int

    /**
     * 设置音效混响
     */
    fun setLocalVoiceReverbParam(param: NERoomReverbParam): Int

    /**
     * 设置录制音频帧的回调参数
     */
    fun setRecordingAudioFrameParameters(format: NERoomRtcAudioFrameRequestFormat): Int

    /**
     * 设置混音音频帧的回调参数
     */
    fun setMixedAudioFrameParameters(format: NERoomRtcAudioFrameRequestFormat): Int

    /**
     * 设置音频帧观察者
     */
    fun setAudioFrameObserver(observer: NERoomRtcAudioFrameObserver): Int

    /**
     * 设置客户端角色
     *
     * @param role 用户角色
     */
    fun setClientRole(role: Int): Int

    /**
     * 设置频道场景
     */
    fun setChannelProfile(value: Int): Int

    /**
     * 设置音效的播放音量
     */
    fun setEffectPlaybackVolume(effectId: Int, volume: Int): Int

    /**
     * 设置音效的发送音量
     */
    fun setEffectSendVolume(effectId: Int, volume: Int): Int

    /**
     * 设置播放伴音的播放音量
     */
    fun setAudioMixingPlaybackVolume(volume: Int): Int

    /**
     * 设置伴音的发送音量
     */
    fun setAudioMixingSendVolume(volume: Int): Int

    /**
     * 设置音效的音调
     */
    fun setEffectPitch(effectId: Int, pitch: Int): Int

    /**
     * 设置伴音的音调
     */
    fun setAudioMixingPitch(pitch: Int): Int

    /**
     * 设置音效播放进度
     */
    fun setEffectPosition(effectId: Int, pos: Long): Int

    /**
     * 暂停播放音效
     */
    fun pauseEffect(effectId: Int): Int

    /**
     * 恢复播放音效
     */
    fun resumeEffect(effectId: Int): Int

    /**
     * 设置指定音效播放进度
     */
    fun setEffectPositionWithId(effectId: Int, pos: Long): Int

    /**
     * 获取指定音效时长
     */
    fun getEffectDurationWithId(effectId: Int): Long

    /**
     * 获取指定音效播放进度
     */
    fun getEffectCurrentPositionWithId(effectId: Int): Long

    /**
     * 暂停播放伴音
     */
    fun pauseAudioMixing(): Int

    /**
     * 恢复播放伴音
     */
    fun resumeAudioMixing(): Int

    /**
     * 获取伴音的音调
     */
    fun getAudioMixingPitch(): Int

    /**
     * 获取伴音播放进度
     */
    fun getAudioMixingCurrentPosition(): Long

    /**
     * 暂停本地音频的采集和发送
     */
    fun pauseLocalAudioRecording(): Int

    /**
     * 恢复本地音频的采集和发送
     */
    fun resumeLocalAudioRecording(): Int

    /**
     * 关闭伴音并释放资源
     */
    fun stopAudioMixing(): Int

    /**
     * 开启本地音频辅流
     */
    fun enableLocalSubStreamAudio(): Int

    /**
     * 关闭本地音频辅流
     */
    fun disableLocalSubStreamAudio(): Int

    /**
     * 获取ntp时间偏差
     */
    fun getNtpTimeOffset(): Long

    /**
     * 发送 sei 数据
     */
    fun sendSEIMsg(seiMsg: String)

    /**
     * 静音或取消静音麦克风
     */
    fun setRecordDeviceMute(mute: Boolean): Int

    /**
     * 设置打开/关闭扬声器模式
     */
    fun setSpeakerphoneOn(on: Boolean): Int

    /**
     * 判断当前是否已打开扬声器
     */
    fun isSpeakerphoneOn(): Boolean

    /**
     * 静音指定用户
     */
    fun muteMemberAudio(userUuid: String, callback: NECallback<Unit>? = null)

    /**
     * 取消静音指定用户
     */
    fun unmuteMemberAudio(userUuid: String, callback: NECallback<Unit>? = null)

    /**
     * 停止接收指定远端用户视频并清除绘制
     */
    fun muteMemberVideo(userUuid: String, callback: NECallback<Unit>? = null)

    /**
     * 恢复接收指定远端用户的视频
     */
    fun unmuteMemberVideo(userUuid: String, callback: NECallback<Unit>? = null)

    /**
     * 静音本地用户
     */
    fun muteMyAudio(enableMediaPub: Boolean = false, callback: NECallback<Unit>? = null)

    /**
     * 静音本地用户 , 同 [muteMyAudio]
     */
    fun muteMyAudio(callback: NECallback<Unit>? = null)

    /**
     * 取消静音自己
     */
    fun unmuteMyAudio(enableMediaPub: Boolean = true, callback: NECallback<Unit>? = null)

    /**
     * 取消静音自己，同 [unmuteMyAudio]
     */
    fun unmuteMyAudio(callback: NECallback<Unit>? = null)

    /**
     * 停止自己发送本地视频并清除绘制
     */
    fun muteMyVideo(callback: NECallback<Unit>? = null)

    /**
     * 恢复发送本地视频
     */
    fun unmuteMyVideo(callback: NECallback<Unit>? = null)

    /**
     * 推送外部视频帧
     */
    fun pushExternalVideoFrame(frame: NERoomVideoFrame): Int

    /**
     * 暂停本地视频采集
     */
    fun pauseLocalVideoCapture(): Int

    /**
     * 恢复本地视频采集
     */
    fun resumeLocalVideoCapture(): Int

    /**
     * 设置屏幕共享
     */
    fun startScreenShare(
        screenShareResultData: Intent,
        mediaProjectionCallback: MediaProjection.Callback,
        callback: NECallback<Unit>? = null
    )

    /**
     * 根据用户uuid停止共享
     */
    fun stopMemberScreenShare(userUuid: String, callback: NECallback<Unit>? = null)

    /**
     * 停止屏幕共享
     */
    fun stopScreenShare(callback: NECallback<Unit>? = null)

    /**
     * 获取屏幕共享用户uuid
     */
    fun getScreenSharingUserUuid(): String?

    /**
     * 关闭媒体流加密
     */
    fun disableEncryption(): Int

    /**
     * 开启媒体流加密
     */
    fun enableEncryption(gmEncryptKey: String, encryptionMode: NEEncryptionMode? = NEEncryptionMode.GMCryptoSM4ECB): Int

    /**
     * 开启回路录音
     */
    fun enableLoopbackRecording(
        enable: Boolean,
        mediaProjectionResultIntent: Intent,
        mediaProjectionCallback: MediaProjection.Callback
    ): Int

    /**
     * 开始播放伴音
     */
    fun startAudioMixing(option: NERoomCreateAudioMixingOption): Int

    /**
     * 播放音效
     */
    fun playEffect(effectId: Int, option: NERoomCreateAudioEffectOption): Int

    /**
     * 禁音频成员列表
     */
    fun getAudioBannedMembers(callback: NECallback<List<NERoomMember>>)

    /**
     * 禁止指定成员的音频
     */
    fun banMemberAudio(userUuid: String, duration: Long, notifyExt: String, callback: NECallback<Unit>? = null)

    /**
     * 解除禁止指定成员的音频
     */
    fun unbanMemberAudio(userUuid: String, notifyExt: String, callback: NECallback<Unit>? = null)

    /**
     * 禁视频成员列表
     */
    fun getVideoBannedMembers(callback: NECallback<List<NERoomMember>>)

    /**
     * 禁视频
     */
    fun banMemberVideo(userUuid: String, duration: Long, notifyExt: String, callback: NECallback<Unit>? = null)

    /**
     * 取消禁视频
     */
    fun unbanMemberVideo(userUuid: String, notifyExt: String, callback: NECallback<Unit>? = null)

    /**
     * 断开自己的音频连接
     */
    fun disconnectMyAudio(callback: NECallback<Unit>? = null)

    /**
     * 重新建立自己的音频连接
     */
    fun reconnectMyAudio(callback: NECallback<Unit>? = null)

    /**
     * 获取音效的音调
     */
    fun getEffectPitch(effectId: Int): Int

    /**
     * 获取音效的播放音量
     */
    fun getEffectPlaybackVolume(effectId: Int): Int

    /**
     * 获取音效的发送音量
     */
    fun getEffectSendVolume(effectId: Int): Int

    /**
     * 停止播放指定音效
     */
    fun stopEffect(effectId: Int): Int

    /**
     * 停止播放所有音效
     */
    fun stopAllEffects(): Int

}
