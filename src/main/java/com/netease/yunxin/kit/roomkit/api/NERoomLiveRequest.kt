package com.netease.yunxin.kit.roomkit.api

/**
 * 开始或更新直播的请求
 *
 * @property title 直播标题
 * @property liveLayout 直播画面布局
 * @property password 观看密码，为 null 时无需密码
 * @property userUuidList 参与直播画面的成员，按画面顺序排列
 * @property extensionConfig 直播扩展配置
 * @property ext 直播扩展信息
 */
data class NERoomLiveRequest(
    val title: String,
    val liveLayout: NERoomLiveLayout,
    val password: String?,
    val userUuidList: List<String>,
    val extensionConfig: String?,
    val ext: String?,
)
