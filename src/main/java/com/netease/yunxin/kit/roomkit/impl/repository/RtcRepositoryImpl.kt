/*
 * Implements RtcRepository by delegating AuthorizationProvider to the injected provider. Each call
 * is forwarded to remote on the IO dispatcher, with appKey and authorization added to the request.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.AuthorizationProvider
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.map
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RtcRepositoryImpl(override val authorizationProvider: AuthorizationProvider) : RtcRepository, AuthorizationProvider by authorizationProvider {

    override suspend fun getRtcToken(roomArchiveId: String, channelNames: List<String>): NEResult<List<String>> =
        withContext(Dispatchers.IO) {
            // Names are joined with the default ", " separator, so ["a", "b"] becomes "a, b".
            // Tokens come back in the same order as channelNames. For each name, the "token" value
            // is read from that name's map entry; a missing entry gives an empty string.
            remote.getRtcToken(appKey, authorization, roomArchiveId, channelNames.joinToString()).map { tokens ->
                channelNames.map { channelName ->
                    (tokens.tokens[channelName] as? Map<*, *>)?.get("token")?.toString() ?: ""
                }.toList()
            }
        }

    override suspend fun joinRtcChannel(roomUuid: String): NEResult<String> =
        withContext(Dispatchers.IO) {
            remote.joinRtcChannel(appKey, authorization, roomUuid)
        }

    override suspend fun leaveRtcChannel(roomUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.leaveRtcChannel(appKey, authorization, roomUuid)
        }
}
