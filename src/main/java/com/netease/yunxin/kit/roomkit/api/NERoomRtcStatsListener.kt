package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcAudioSendStats

/**
 * 房间 RTC 统计信息监听器
 */
interface NERoomRtcStatsListener {

    /**
     * 本地音频流的发送统计
     *
     * @param stats 各音频流的统计
     */
    fun onLocalAudioStats(stats: NERoomRtcAudioSendStats)
}
