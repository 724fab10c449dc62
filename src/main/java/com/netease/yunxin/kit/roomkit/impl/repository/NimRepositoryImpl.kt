/*
 * Implements chatroom message recall by building a RecallChatroomMessageRequest and posting it
 * through the remote service on the IO dispatcher, with appKey and authorization taken from the
 * delegated provider.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.AuthorizationProvider
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.RecallChatroomMessageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class NimRepositoryImpl(override val authorizationProvider: AuthorizationProvider) :
    NimRepository,
    AuthorizationProvider by authorizationProvider {

    override suspend fun recallChatroomMessage(
        roomUuid: String,
        chatroomId: String,
        messageUuid: String,
        messageTime: Long
    ): NEResult<Unit> = withContext(Dispatchers.IO) {
        // Only messageUuid and messageTime go in the body, while roomUuid and chatroomId become
        // path segments of the recall URL.
        val request = RecallChatroomMessageRequest(messageUuid, messageTime)
        remote.recallChatroomMessage(appKey, authorization, roomUuid, chatroomId, request)
    }
}
