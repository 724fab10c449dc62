package com.netease.yunxin.kit.roomkit.impl.repository

/**
 * Closing the waiting room; admitAll lets everyone still waiting into the room.
 */
internal class DisableWaitingRoomOnEntryRequest(val admitAll: Boolean)
