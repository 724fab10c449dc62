/*
 * Immutable mute record; every field is nullable, so an absent value stays null.
 */
package com.netease.yunxin.kit.roomkit.impl.model

data class MuteDetail(
    val mute: Boolean?, val createTime: Long?, val cancelTime: Long?, val modifyTime: Long?,
    val operatorUserUuid: String?, val modified: Boolean?
)
