package com.netease.yunxin.kit.roomkit.api.model

/**
 * 本地混响参数
 *
 * @property wetGain 湿信号增益
 * @property dryGain 干信号增益
 * @property damping 阻尼
 * @property decayTime 衰减时间
 * @property preDelay 预延迟
 * @property roomSize 房间大小
 */
data class NERoomReverbParam(
    val wetGain: Float,
    val dryGain: Float,
    val damping: Float,
    val decayTime: Float,
    val preDelay: Float,
    val roomSize: Float,
)
