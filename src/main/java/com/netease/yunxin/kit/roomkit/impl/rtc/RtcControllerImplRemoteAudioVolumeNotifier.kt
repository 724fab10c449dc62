/*
 * Holds one remote audio volume report, made up of the channel, the per-member volumes and the
 * total volume. Each time it is invoked with a room listener, it passes that report to
 * onRtcRemoteAudioVolumeIndication, so the same snapshot can be handed to any number of listeners.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.model.NEMemberVolumeInfo

internal class RtcControllerImplRemoteAudioVolumeNotifier :
    ((NERoomListener) -> Unit) {
    override fun invoke(listeners: NERoomListener) {
        listeners.onRtcRemoteAudioVolumeIndication(
            this.channel,
            this.memberVolumeInfoList,
            this.totalVolume
        )
    }

    private val channel: String
    private val memberVolumeInfoList: List<NEMemberVolumeInfo>
    private val totalVolume: Int

    constructor(
        channel: String,
        memberVolumeInfoList: List<NEMemberVolumeInfo>,
        totalVolume: Int
    ) {
        this.channel = channel
        this.memberVolumeInfoList = memberVolumeInfoList
        this.totalVolume = totalVolume
    }
}
