package com.netease.yunxin.kit.roomkit.api

import com.netease.lava.nertc.sdk.audio.NERtcAudioFrame

/**
 * 音频帧观察者，通过 [NERoomRtcController.setAudioFrameObserver] 设置
 */
interface NERoomRtcAudioFrameObserver {

    /**
     * 本地采集的音频帧
     * @param audioFrame 音频帧
     */
    fun onRecordFrame(audioFrame: NERtcAudioFrame)

    /**
     * 播放的音频帧
     * @param audioFrame 音频帧
     */
    fun onPlaybackFrame(audioFrame: NERtcAudioFrame)

    /**
     * 本地采集与播放混合后的音频帧
     * @param audioFrame 音频帧
     */
    fun onMixedAudioFrame(audioFrame: NERtcAudioFrame)

    /**
     * 某一远端成员混音前的音频帧
     * @param userUuid 成员 UUID
     * @param audioFrame 音频帧
     */
    fun onPlaybackAudioFrameBeforeMixing(userUuid: String, audioFrame: NERtcAudioFrame)
}
