package com.netease.yunxin.kit.roomkit.api

/**
 * SDK 版本信息
 *
 * @property roomKitVersion RoomKit 版本号
 */
data class NESDKVersions(
    val roomKitVersion: String,
)
