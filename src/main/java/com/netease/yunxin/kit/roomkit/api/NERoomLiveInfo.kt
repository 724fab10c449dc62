package com.netease.yunxin.kit.roomkit.api

/**
 * 房间当前的直播信息
 *
 * @property title 直播标题
 * @property state 直播状态
 * @property liveLayout 直播画面布局
 * @property password 观看密码
 * @property userUuidList 参与直播画面的成员，按画面顺序排列
 * @property extensionConfig 直播扩展配置
 * @property ext 直播扩展信息
 */
data class NERoomLiveInfo(
    val title: String?,
    val state: NERoomLiveState,
    val liveLayout: NERoomLiveLayout?,
    val password: String?,
    val userUuidList: List<String>?,
    val extensionConfig: String?,
    val ext: String?,
)
