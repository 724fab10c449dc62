/*
 * Recall request naming a chatroom message by its id and time tag.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import androidx.annotation.Keep

@Keep
data class RecallChatroomMessageRequest(val msgId: String, val msgTimetag: Long)
