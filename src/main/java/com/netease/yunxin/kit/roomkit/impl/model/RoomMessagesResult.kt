/*
 * Pairs a list of messages with a separate size count.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class RoomMessagesResult(val msgs: List<Msg>, val size: Int)
