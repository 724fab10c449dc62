package com.netease.yunxin.kit.roomkit.impl.repository

/**
 * Body of a custom message: its command id and its data, passed on as given.
 */
data class P2PMessageRequest(
    val commandId: Int,
    val data: String
)
