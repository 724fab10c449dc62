package com.netease.yunxin.kit.roomkit.impl.model

/**
 * 成员属性
 */
internal data class MemberProperties(
    /**
     * 状态属性
     */
    val states: MemberStates?,
    /**
     * 禁言属性
     */
    val mute: MemberMuteState?,
    /**
     * 扩展
     */
    val extraProperties: Map<String, NERoomPropertyValue>? = null
)
