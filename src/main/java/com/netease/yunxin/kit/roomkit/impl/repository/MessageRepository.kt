package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.model.NEResult

/**
 * Custom messages of the message channel, sent through the room service, which hands them on to
 * the receivers.
 */
internal interface MessageRepository : RetrofitRepository<RetrofitMessageService> {

    override fun getServiceType(): Class<RetrofitMessageService> = RetrofitMessageService::class.java

    /**
     * Sends [data] under [commandId] to the user userUuid, inside the room roomUuid when it is
     * given.
     */
    suspend fun sendMessage(
        roomUuid: String?,
        userUuid: String,
        commandId: Int,
        data: String
    ): NEResult<Unit>

    /**
     * Sends [data] under [commandId] to every member of the room.
     */
    suspend fun sendMessageToRoom(roomUuid: String, commandId: Int, data: String): NEResult<Unit>
}
