/*
 * Turns each waiting-room operation into one suspend call that follows the same path. It switches
 * to the IO dispatcher and reads appKey and authorization from the provider at that moment. It
 * then calls the `remote` method of the same name with the room uuid first and returns that call's
 * NEResult unchanged. No method catches errors, retries or checks its arguments, so an exception
 * from `remote` reaches the caller.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.AuthorizationProvider
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.WaitingRoomManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Delegation supplies appKey and authorization to every request; each call runs on
 * Dispatchers.IO.
 */
internal class WaitingRoomRepositoryImpl(override val authorizationProvider: AuthorizationProvider) :
    WaitingRoomRepository,
    AuthorizationProvider by authorizationProvider {

    override suspend fun enableWaitingRoomOnEntry(roomUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            // Sends only the room uuid with the credentials and builds no request body.
            remote.enableWaitingRoomOnEntry(appKey, authorization, roomUuid)
        }

    override suspend fun disableWaitingRoomOnEntry(roomUuid: String, admitAll: Boolean): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            // admitAll travels in a DisableWaitingRoomOnEntryRequest body, and the room uuid is
            // passed as its own argument.
            remote.disableWaitingRoomOnEntry(
                appKey,
                authorization,
                roomUuid,
                DisableWaitingRoomOnEntryRequest(admitAll)
            )
        }

    override suspend fun putInWaitingRoom(roomUuid: String, userUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.putInWaitingRoom(appKey, authorization, roomUuid, UserActionRequest(userUuid))
        }

    override suspend fun getMyState(roomUuid: String): NEResult<ApiMyWaitingRoomState> =
        withContext(Dispatchers.IO) {
            remote.getMyState(appKey, authorization, roomUuid)
        }

    override suspend fun getWaitingRoomManagerList(roomUuid: String): NEResult<List<WaitingRoomManager>> =
        withContext(Dispatchers.IO) {
            remote.getWaitingRoomManagerList(appKey, authorization, roomUuid)
        }

    override suspend fun getMemberList(
        roomUuid: String,
        timestamp: Long,
        size: Int,
        asc: Boolean,
    ): NEResult<GetMemberListResponse> = withContext(Dispatchers.IO) {
        // timestamp, size and asc are sent exactly as given. A size of 0 or less, or any timestamp
        // value, is not checked here, so the server's answer alone decides the page.
        remote.getMemberList(appKey, authorization, roomUuid, timestamp, size, asc)
    }

    override suspend fun admitAllMembers(roomUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.admitAllMembers(appKey, authorization, roomUuid)
        }

    override suspend fun admitMember(roomUuid: String, userUuid: String, autoAdmit: Boolean): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            // userUuid and autoAdmit travel together in one AdmitMemberRequest, so a single call
            // both admits the member and sets that flag.
            remote.admitMember(appKey, authorization, roomUuid, AdmitMemberRequest(userUuid, autoAdmit))
        }

    override suspend fun changeMemberName(roomUuid: String, userUuid: String, name: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.changeMemberName(appKey, authorization, roomUuid, ChangeMemberNameRequest(userUuid, name))
        }

    override suspend fun expelAllMembers(roomUuid: String, disallowRejoin: Boolean): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.expelAllMembers(appKey, authorization, roomUuid, ExpelAllMembersRequest(disallowRejoin))
        }

    override suspend fun expelMember(roomUuid: String, userUuid: String, disallowRejoin: Boolean): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            // The single-member form puts userUuid and disallowRejoin in one body. expelAllMembers
            // sends only the disallowRejoin flag.
            remote.expelMember(appKey, authorization, roomUuid, ExpelMemberRequest(userUuid, disallowRejoin))
        }
}
