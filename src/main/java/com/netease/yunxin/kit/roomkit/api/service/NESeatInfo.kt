package com.netease.yunxin.kit.roomkit.api.service

/**
 * 房间麦位信息
 *
 * @property creator 麦位创建者的用户 UUID
 * @property managers 麦位管理员的用户 UUID 列表
 * @property seatItems 按麦位索引排列的麦位列表
 */
data class NESeatInfo(
    val creator: String,
    val managers: List<String>,
    val seatItems: List<NESeatItem>,
)
