/*
 * Forwards room call and invitation requests to a remote service, one suspend method per request.
 * Each method switches to Dispatchers.IO, passes the room id and target user or phone details to
 * the matching remote call, and returns its NEResult unchanged. The appKey and authorization sent
 * with most requests come through the AuthorizationProvider members delegated to the constructor
 * argument; appCallByUserUuids, appCallByUserUuid, appCancelCall and rejectInvite send
 * authorization without appKey. No state is kept between calls, so the methods can run in any
 * order.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.AuthorizationProvider
import com.netease.yunxin.kit.roomkit.impl.NERoomSIPCallInfo
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Delegating AuthorizationProvider to the constructor argument lets appKey and authorization be
 * read unqualified in every method below.
 */
internal class InviteRepositoryImpl(override val authorizationProvider: AuthorizationProvider) :
    InviteRepository,
    AuthorizationProvider by authorizationProvider {

    override suspend fun callByNumber(
        roomUuid: String,
        phoneNumber: String,
        countryCode: String,
        name: String?
    ): NEResult<NERoomSIPCallInfo> =
        withContext(Dispatchers.IO) {
            // A null name is sent as an empty string, so the body always holds all three keys;
            // only this method returns a typed payload, the SIP call info.
            remote.callByNumber(
                appKey,
                authorization,
                roomUuid,
                mapOf(
                    "phoneNumber" to phoneNumber,
                    "countryCode" to countryCode,
                    "name" to (name ?: "")
                )
            )
        }

    override suspend fun callByUserUuids(roomUuid: String, userUuids: List<String>): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            // The whole list goes under one "userUuids" key, so an empty list is still sent as a
            // request rather than skipped.
            remote.callByUserUuids(
                appKey,
                authorization,
                roomUuid,
                mapOf("userUuids" to userUuids)
            )
        }

    override suspend fun appCallByUserUuids(roomUuid: String, userUuids: List<String>): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.appCallByUserUuids(
                authorization,
                roomUuid,
                mapOf("userUuids" to userUuids)
            )
        }

    override suspend fun callByUserUuid(roomUuid: String, userUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            // Unlike the list variants, the single user id is passed as its own argument instead
            // of inside a body map.
            remote.callByUserUuid(
                appKey,
                authorization,
                roomUuid,
                userUuid
            )
        }

    override suspend fun appCallByUserUuid(roomUuid: String, userUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.appCallByUserUuid(
                authorization,
                roomUuid,
                userUuid
            )
        }

    override suspend fun removeCall(roomUuid: String, userUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.removeCall(
                appKey,
                authorization,
                roomUuid,
                userUuid
            )
        }

    override suspend fun appRemoveCall(roomUuid: String, userUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.removeCall(
                appKey,
                authorization,
                roomUuid,
                userUuid
            )
        }

    override suspend fun cancelCall(roomUuid: String, userUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.cancelCall(
                appKey,
                authorization,
                roomUuid,
                userUuid
            )
        }

    override suspend fun appCancelCall(roomUuid: String, userUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.appCancelCall(
                authorization,
                roomUuid,
                userUuid
            )
        }

    override suspend fun hangUpCall(roomUuid: String, userUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.hangUpCall(
                appKey,
                authorization,
                roomUuid,
                userUuid
            )
        }

    override suspend fun rejectInvite(roomUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            // Only the room id and authorization are sent; no user id or appKey is passed for a
            // rejection.
            remote.rejectInvite(
                authorization,
                roomUuid
            )
        }
}
