package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Creates the room's seats, seatCount of them.
 */
internal data class CreateSeatRequest(val seatCount: Int)
