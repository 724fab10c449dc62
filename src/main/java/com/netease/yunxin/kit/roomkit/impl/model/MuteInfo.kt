/*
 * Mute state whose fields all default to null; only modifyTime and notifyExt can change after
 * construction.
 */
package com.netease.yunxin.kit.roomkit.impl.model

data class MuteInfo(
    val mute: Boolean? = null,
    val createTime: Long? = null,
    val expireTime: Long? = null,
    val duration: Long? = null,
    val operatorUserUuid: String? = null,
    val modified: Boolean? = null,
    var modifyTime: Long? = null,
    var notifyExt: String? = null,
)
