/*
 * Sends command messages through the remote service on the IO dispatcher, choosing the endpoint by
 * whether a room is given. Both methods wrap commandId and data in a P2PMessageRequest and pass
 * appKey and authorization, which come from the delegated authorization provider.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.AuthorizationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MessageRepositoryImpl(override val authorizationProvider: AuthorizationProvider) :
    MessageRepository,
    AuthorizationProvider by authorizationProvider {

    override suspend fun sendMessage(
        roomUuid: String?,
        userUuid: String,
        commandId: Int,
        data: String
    ) = withContext(Dispatchers.IO) {
        val request = P2PMessageRequest(commandId, data)
        // With a roomUuid the message goes to userUuid within that room; a null roomUuid routes it
        // through the out-of-room endpoint instead.
        roomUuid?.let {
            remote.sendMessageInRoom(appKey, authorization, it, userUuid, request)
        } ?: run {
            remote.sendMessageOutRoom(appKey, authorization, userUuid, request)
        }
    }

    /**
     * Unlike sendMessage, no target user is named, so the request is addressed to the room as a
     * whole.
     */
    override suspend fun sendMessageToRoom(roomUuid: String, commandId: Int, data: String) =
        withContext(Dispatchers.IO) {
            val request = P2PMessageRequest(commandId, data)
            remote.sendMessageToRoom(appKey, authorization, roomUuid, request)
        }
}
