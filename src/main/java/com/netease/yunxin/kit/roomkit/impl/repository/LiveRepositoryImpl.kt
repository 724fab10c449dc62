/*
 * Forwards start, update and stop of a room's live stream to the Retrofit live service, adding the
 * provider's appKey and authorization headers to every request.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.AuthorizationProvider
import com.netease.yunxin.kit.roomkit.impl.live.RoomLiveInfo
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Delegation supplies appKey and authorization to every request; each call runs on
 * Dispatchers.IO.
 */
internal class LiveRepositoryImpl(override val authorizationProvider: AuthorizationProvider) :
    LiveRepository,
    AuthorizationProvider by authorizationProvider {

    /**
     * Start and update send the same LiveRequest body to the same path and differ only in the HTTP
     * verb, POST here and PATCH in updateLive.
     */
    override suspend fun startLive(roomUuid: String, request: LiveRequest): NEResult<RoomLiveInfo> =
        withContext(Dispatchers.IO) {
            remote.startLive(appKey, authorization, roomUuid, request)
        }

    override suspend fun updateLive(roomUuid: String, request: LiveRequest): NEResult<RoomLiveInfo> =
        withContext(Dispatchers.IO) {
            remote.updateLive(appKey, authorization, roomUuid, request)
        }

    /**
     * DELETE without a body, so roomUuid alone selects the stream to stop.
     */
    override suspend fun stopLive(roomUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.stopLive(appKey, authorization, roomUuid)
        }
}
