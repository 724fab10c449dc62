/*
 * Wraps each seat operation of a room in a suspending call that moves to the IO dispatcher and
 * passes the request to the remote service. The remote service's NEResult is returned unchanged.
 * Nothing here validates or caches. Nullable room ids, seat indices and user ids are forwarded as
 * given, and an exception thrown by a remote call propagates to the caller. The app key and
 * authorization come from inherited members, read while each request is built, so a change to them
 * applies from the next call.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.AuthorizationProvider
import com.netease.yunxin.kit.roomkit.impl.model.AppointSeatManagerRequest
import com.netease.yunxin.kit.roomkit.impl.model.ChangeSeatStateRequest
import com.netease.yunxin.kit.roomkit.impl.model.CreateSeatRequest
import com.netease.yunxin.kit.roomkit.impl.model.ExecuteHostSeatActionRequest
import com.netease.yunxin.kit.roomkit.impl.model.ExecuteUserSeatActionRequest
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.SeatInfo
import com.netease.yunxin.kit.roomkit.impl.model.SeatInvitationItem
import com.netease.yunxin.kit.roomkit.impl.model.SeatRequestItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The provider is kept as a property and also used for interface delegation, so its members answer
 * for this class without forwarding code.
 */
internal class SeatRepositoryImpl(
    override val authorizationProvider: AuthorizationProvider,
) : SeatRepository, AuthorizationProvider by authorizationProvider {
    /**
     * withContext suspends the caller until the remote call returns on an IO thread, which keeps
     * blocking network work off the caller's dispatcher.
     */
    override suspend fun getSeatInfo(roomUuid: String?): NEResult<SeatInfo> =
        withContext(Dispatchers.IO) {
            remote.getSeatInfo(appKey, authorization, roomUuid)
        }

    override suspend fun getSeatRequestList(roomUuid: String?): NEResult<List<SeatRequestItem>> =
        withContext(Dispatchers.IO) {
            remote.getSeatRequestList(appKey, authorization, roomUuid)
        }

    override suspend fun getSeatInvitationList(roomUuid: String): NEResult<List<SeatInvitationItem>> =
        withContext(Dispatchers.IO) {
            remote.getSeatInvitationList(appKey, authorization, roomUuid)
        }

    /**
     * The count is only wrapped in a CreateSeatRequest, with no range check here, so zero or
     * negative counts reach the remote call as given.
     */
    override suspend fun createSeats(roomUuid: String?, seatCount: Int): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.createSeats(appKey, authorization, roomUuid, CreateSeatRequest(seatCount))
        }

    override suspend fun destroySeats(roomUuid: String?): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.destroySeats(appKey, authorization, roomUuid)
        }

    /**
     * Closing and opening share one endpoint and differ only in the state value: -1 here and 1 in
     * openSeat. A null index list is forwarded unchanged.
     */
    override suspend fun closeSeat(roomUuid: String?, seatIndices: List<Int>?): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.changeSeatsState(appKey, authorization, roomUuid, ChangeSeatStateRequest(seatIndices, -1))
        }

    override suspend fun openSeat(roomUuid: String?, seatIndices: List<Int>?): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.changeSeatsState(appKey, authorization, roomUuid, ChangeSeatStateRequest(seatIndices, 1))
        }

    override suspend fun changeSeatIndex(roomUuid: String, seatIndex: Int): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.changeSeatIndex(appKey, authorization, roomUuid, seatIndex)
        }

    /**
     * All user-side actions go through executeUserAction and are told apart by the first request
     * value: 1 here, 2 to cancel, 5 to leave, 4 to accept and 3 to reject an invitation. Only this
     * call also fills the index, the exclusive flag and ext.
     */
    override suspend fun submitSeatRequest(roomUuid: String?, seatIndex: Int?, exclusive: Boolean, ext: String?): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.executeUserAction(appKey, authorization, roomUuid, ExecuteUserSeatActionRequest(1, seatIndex, exclusive, ext))
        }

    override suspend fun cancelSeatRequest(roomUuid: String?): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.executeUserAction(appKey, authorization, roomUuid, ExecuteUserSeatActionRequest(2))
        }

    override suspend fun leaveSeat(roomUuid: String?): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.executeUserAction(appKey, authorization, roomUuid, ExecuteUserSeatActionRequest(5))
        }

    override suspend fun acceptSeatInvitation(roomUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.executeUserAction(appKey, authorization, roomUuid, ExecuteUserSeatActionRequest(4))
        }

    override suspend fun rejectSeatInvitation(roomUuid: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.executeUserAction(appKey, authorization, roomUuid, ExecuteUserSeatActionRequest(3))
        }

    /**
     * Host-side actions share executeHostAction and are told apart by the first request value: 1
     * to approve, 4 to reject, 5 to kick, 2 to invite and 3 to cancel an invitation. Most of them
     * name only the user, while kick and invite also pass a seat index.
     */
    override suspend fun approveSeatRequest(roomUuid: String, user: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.executeHostAction(appKey, authorization, roomUuid, ExecuteHostSeatActionRequest(1, user = user))
        }

    override suspend fun rejectSeatRequest(roomUuid: String, user: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.executeHostAction(appKey, authorization, roomUuid, ExecuteHostSeatActionRequest(4, user = user))
        }

    /**
     * Unlike the other host actions, both the index and the user may be null here, and each is
     * forwarded as given.
     */
    override suspend fun kickSeat(roomUuid: String?, seatIndex: Int?, user: String?): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.executeHostAction(appKey, authorization, roomUuid, ExecuteHostSeatActionRequest(5, seatIndex, user))
        }

    /**
     * The invitation alone passes lockIndex, which may be null, alongside the optional seat index.
     */
    override suspend fun sendSeatInvitation(roomUuid: String, seatIndex: Int?, user: String, lockIndex: Boolean?): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.executeHostAction(
                appKey,
                authorization,
                roomUuid,
                ExecuteHostSeatActionRequest(2, seatIndex, user, lockIndex)
            )
        }

    override suspend fun cancelSeatInvitation(roomUuid: String, user: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.executeHostAction(appKey, authorization, roomUuid, ExecuteHostSeatActionRequest(3, user = user))
        }

    /**
     * Adding and removing a manager use one endpoint, with 1 to add and -1 to remove.
     */
    override suspend fun addManager(roomUuid: String, user: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.appointManager(appKey, authorization, roomUuid, AppointSeatManagerRequest(user, 1))
        }

    override suspend fun removeManager(roomUuid: String, user: String): NEResult<Unit> =
        withContext(Dispatchers.IO) {
            remote.appointManager(appKey, authorization, roomUuid, AppointSeatManagerRequest(user, -1))
        }
}
