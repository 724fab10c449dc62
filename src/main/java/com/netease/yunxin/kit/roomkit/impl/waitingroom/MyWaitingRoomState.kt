/*
 * Holds a waiting room state as a status code and a reason code.
 */
package com.netease.yunxin.kit.roomkit.impl.waitingroom

data class MyWaitingRoomState(val status: Int, val reason: Int)
