/*
 * Payload listing waiting-room managers, which Gson reads from the JSON key hosts rather than
 * managers.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal class WaitingRoomHostInfoChangedDetail(@SerializedName("hosts") val managers: List<WaitingRoomManager>)
