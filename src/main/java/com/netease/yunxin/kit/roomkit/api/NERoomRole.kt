package com.netease.yunxin.kit.roomkit.api

/**
 * 房间内成员的角色
 */
interface NERoomRole {
    /** 角色名 */
    val name: String

    /** 该角色的人数上限 */
    val limit: Int

    /** 是否隐藏该角色的成员 */
    val hide: Boolean

    /** 该角色的音视频参数，没有时为 null */
    val params: NERoleParams?
}
